// Taximeter stand-in, part of FakeTaximeter: the requests for workshift reads.
package com.pritavel.stubs;

final class WorkshiftsArea {
    WorkshiftsArea(FakeTaximeter t) {
    }
}
