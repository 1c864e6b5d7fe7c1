// Taximeter stand-in, part of FakeTaximeter: the requests for the user-template/bitmap memory and the external print memories.
package com.pritavel.stubs;

final class PrintMemoryArea {
    PrintMemoryArea(FakeTaximeter t) {
    }
}
