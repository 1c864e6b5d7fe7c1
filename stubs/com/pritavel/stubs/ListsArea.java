// Taximeter stand-in, part of FakeTaximeter: switches and the list requests (receipts, workshifts, other lists).
package com.pritavel.stubs;

final class ListsArea {
    ListsArea(FakeTaximeter t) {
    }
}
