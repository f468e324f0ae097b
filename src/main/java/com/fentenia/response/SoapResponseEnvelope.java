package com.fentenia.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * SOAP reply envelope. Elements are matched by local name, so the soap/soap12 prefix of the reply
 * does not matter; a Header, if any, is skipped.
 */
@Root(name = "Envelope", strict = false)
public class SoapResponseEnvelope {

    @Element(name = "Body", required = false)
    private SoapResponseBody body;

    public SoapResponseBody getBody() {
        return body;
    }
}
