// Taximeter stand-in, part of FakeTaximeter: the GPS requests (mode, positions, journey addresses) and the identification.
package com.pritavel.stubs;

final class GpsArea {
    GpsArea(FakeTaximeter t) {
    }
}
