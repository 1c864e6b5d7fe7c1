// Taximeter stand-in, part of FakeTaximeter: the requests for authorization and tariff writes.
package com.pritavel.stubs;

final class AuthArea {
    AuthArea(FakeTaximeter t) {
    }
}
