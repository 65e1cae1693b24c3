// Stand-in for org.ksoap2.transport.HttpTransportSE (ksoap2-android, not served). Writes the SOAP
// 1.1 envelope, POSTs it and parses the reply body into envelope.bodyIn as a SoapObject whose
// properties are the texts of the reply element's children. A fault or HTTP error throws.
// The system property "ksoap2.url", when set, replaces the URL (tests point it at a local responder).
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Writes the request's properties as plain text elements with no xsi:type attributes, which
 * ksoap2's serialization envelope adds unless implicitTypes is set.
 */
public class HttpTransportSE {
    private final String _url;

    public HttpTransportSE(String url) {
        _url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("ksoap2.url", _url)).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try {
            try (OutputStream out = connection.getOutputStream()) {
                writeEnvelope(envelope, out);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                envelope.bodyIn = readBody(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void writeEnvelope(SoapEnvelope envelope, OutputStream out) throws IOException {
        SoapObject request = (SoapObject) envelope.bodyOut;
        boolean dotNet = envelope instanceof SoapSerializationEnvelope && ((SoapSerializationEnvelope) envelope).dotNet;
        String propertyNamespace = dotNet ? request.getNamespace() : "";
        XmlSerializer writer = Xml.newSerializer();
        writer.setOutput(out, "UTF-8");
        writer.startDocument("UTF-8", null);
        writer.setPrefix("v", SoapEnvelope.ENV);
        writer.startTag(SoapEnvelope.ENV, "Envelope");
        if (envelope.encodingStyle != null)
            writer.attribute(SoapEnvelope.ENV, "encodingStyle", envelope.encodingStyle);
        writer.startTag(SoapEnvelope.ENV, "Body");
        writer.setPrefix(dotNet ? "" : "n0", request.getNamespace());
        writer.startTag(request.getNamespace(), request.getName());
        for (Map.Entry<String, Object> property : request.getProperties().entrySet()) {
            writer.startTag(propertyNamespace, property.getKey());
            if (property.getValue() != null)
                writer.text(property.getValue().toString());
            writer.endTag(propertyNamespace, property.getKey());
        }
        writer.endTag(request.getNamespace(), request.getName());
        writer.endTag(SoapEnvelope.ENV, "Body");
        writer.endTag(SoapEnvelope.ENV, "Envelope");
        writer.endDocument();
    }

    private static SoapObject readBody(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        // skip to the first element inside Body
        while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT)
                throw new IOException("No SOAP body");
        }
        parser.nextTag();
        // A fault becomes a bare IOException with no fault code or text, whereas ksoap2 parses it
        // into a SoapFault.
        if ("Fault".equals(parser.getName()))
            throw new IOException("SOAP fault");
        SoapObject body = new SoapObject(parser.getNamespace(), parser.getName());
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            // nextText accepts only text, so a child holding elements throws an
            // XmlPullParserException here, whereas ksoap2 reads nested elements into nested
            // SoapObjects.
            body.addProperty(name, parser.nextText());
        }
        return body;
    }
}
