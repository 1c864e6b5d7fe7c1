// Taximeter stand-in, part of FakeTaximeter: the requests for driver login, logout and the logged driver.
package com.pritavel.stubs;

final class DriversArea {
    DriversArea(FakeTaximeter t) {
    }
}
