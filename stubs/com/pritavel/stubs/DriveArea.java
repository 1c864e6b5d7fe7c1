// Taximeter stand-in, part of FakeTaximeter: the requests for drive, journey, print sets and wake-up.
package com.pritavel.stubs;

final class DriveArea {
    DriveArea(FakeTaximeter t) {
    }
}
