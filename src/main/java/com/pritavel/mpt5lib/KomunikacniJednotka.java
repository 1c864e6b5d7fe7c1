/*
 * Provides a base for jobs that run blocking work on a background thread and report back on the
 * main thread, plus a JSON POST helper with two-server failover. PosliPaketDoZarizeni calls
 * MetodaPrevUIvlakno on the caller's thread. It then starts a thread that runs
 * MetodaNaPozadiVSamostatnemVlakne and posts this object to MPT5.HlavniThread. The posted run()
 * calls MetodaUkonceniUIVlakno. ProbihaKomunikace blocks a second start while a job is in flight,
 * and destroy defers OnDestroy until the job ends.
 */
package com.pritavel.mpt5lib;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class KomunikacniJednotka implements Runnable {
    protected boolean ProbihaKomunikace = false;
    protected boolean destroy = false;

    /**
     * Both fields read the same system property, so when it is set both servers are the same
     * address.
     */
    final String SERVER_1 = System.getProperty("mpt5.tariffserver", "s1.taxiserver.example");
    final String SERVER_2 = System.getProperty("mpt5.tariffserver", "s2.taxiserver.example");
    final String AdresarTaxServer = "/G2TaxametrovyServer/";

    /**
     * Executed on MPT5.HlavniThread after the background work; ProbihaKomunikace is cleared last
     * so a new job can start only after completion and any deferred OnDestroy.
     */
    @Override
    public void run(){
        MetodaUkonceniUIVlakno();

        if(destroy)OnDestroy();

        ProbihaKomunikace = false;
    }

    protected void PosliPaketDoZarizeni(){
        // A call made while a job is running is silently ignored.
        if(!ProbihaKomunikace){
            ProbihaKomunikace = true;
            MetodaPrevUIvlakno();

            new MyAsyncTask().start();
        }
    }
    protected void MetodaPrevUIvlakno(){
    }

    protected abstract void MetodaNaPozadiVSamostatnemVlakne();
    protected abstract void MetodaUkonceniUIVlakno();
    protected abstract void OnDestroy();

    private class MyAsyncTask extends Thread{
        @Override
        public void run(){
            MetodaNaPozadiVSamostatnemVlakne();
            MPT5.HlavniThread.post(KomunikacniJednotka.this);
        }
    }


    public JSONObject ExecutePOSTQuerry(String remoteMethodName, ServiceRequest serviceRequest, int ReadTimeoutMS) throws IOException, JSONException {
        String adresaServeru = null;
        for(int i = 0; i < 2; i++){
            if(adresaServeru == null){
                adresaServeru = SERVER_1;
            }
            else{
                adresaServeru = SERVER_2;
            }

            if(!adresaServeru.toLowerCase().contains("https://")){
                adresaServeru = "https://" + adresaServeru;
            }

            try{
                return ExecutePOSTQuerry(adresaServeru, remoteMethodName, serviceRequest, ReadTimeoutMS);
            }
            catch (IOException ex){
                if(i == 0){
                    //zkusi to dal na druhem serveru
                    continue;
                }
                else{
                    throw ex;
                }
            }
            catch (JSONException ex){
                throw ex;
            }
        }
        return null;
    }

    private JSONObject ExecutePOSTQuerry(String AdresaServeru, String remoteMethodName, ServiceRequest serviceRequest, int ReadTimeoutMS) throws IOException, JSONException {
        // Builds the URL from address, AdresarTaxServer and the method name; only the read timeout
        // is set. HttpURLConnection's getInputStream throws IOException on an HTTP error status,
        // which triggers the failover above.
        URL url = new URL(AdresaServeru+AdresarTaxServer+remoteMethodName);

        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setRequestMethod("POST");
        conn.setReadTimeout(ReadTimeoutMS);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Content-type", "application/json");

        String requestBody = serviceRequest.ToStringEntity();


        OutputStream os = conn.getOutputStream();

        BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        bufferedWriter.write(requestBody);
        bufferedWriter.flush();
        bufferedWriter.close();

        BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));

        String line="";
        String response = "";
        // Lines are joined without separators before parsing, which is harmless for JSON.
        while ((line=br.readLine()) != null) {
            response += line;
        }

        JSONObject returnObject = new JSONObject(response);

        conn.disconnect();

        return returnObject;
    }

    /**
     * If a job is running, OnDestroy is deferred to run(); otherwise it is called right away.
     */
    public void Destroy() {
        this.destroy = true;
        if(!ProbihaKomunikace){
            OnDestroy();
        }
    }
}
