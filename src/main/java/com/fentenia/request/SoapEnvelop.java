package com.fentenia.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * SOAP 1.2 request envelope. It declares the soap12 prefix that SoapBody's root name uses, and
 * writes its body as soap12:Body (a field's element takes its name from the field annotation).
 */
@Root(name = "soap12:Envelope")
@NamespaceList({
        @Namespace(prefix = "xsi", reference = "http://www.w3.org/2001/XMLSchema-instance"),
        @Namespace(prefix = "xsd", reference = "http://www.w3.org/2001/XMLSchema"),
        @Namespace(prefix = "soap12", reference = "http://www.w3.org/2003/05/soap-envelope")
})
public class SoapEnvelop {

    @Element(name = "soap12:Body", required = false)
    private SoapBody body;

    public void setBody(SoapBody body) {
        this.body = body;
    }
}
