/*
 * Rebuilds an HTML document from SAX events as markup text and splits it at the body start tag.
 * Everything parsed before <body> goes to the head writer, and the <body> tag with all later
 * events goes to the body writer. Text and attribute values are escaped again with jsoup's
 * Entities.escape. A writer's IOException ends the parse as a SAXException.
 */
package com.galvevo.gpt.api;

import java.io.BufferedWriter;
import java.io.IOException;

import org.jsoup.nodes.Entities;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Writes an HTML page back as markup in two parts: what comes before the body goes to the head
 * writer, and the body with what follows it goes to the body writer.
 */
class HtmlSplitHandler extends DefaultHandler {
    private BufferedWriter headWriter;
    private BufferedWriter bodyWriter;
    /**
     * Set when the body start tag is seen and never reset, so the closing </body> and </html> tags
     * also go to the body writer.
     */
    private boolean inBody = false;

    public HtmlSplitHandler(HtmlFileParser htmlFileParser, BufferedWriter headWriter, BufferedWriter bodyWriter) {
        this.headWriter = headWriter;
        this.bodyWriter = bodyWriter;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equalsIgnoreCase("body")) {
            inBody = true;
        }
        // Each element is rebuilt from its qualified name and its attributes in parse order. An
        // empty element such as br comes back as "<br></br>", since SAX reports a start and an end
        // for it.
        StringBuilder sb = new StringBuilder("<" + qName);
        for (int i = 0; i < attributes.getLength(); i++) {
            sb.append(" ")
                    .append(attributes.getQName(i))
                    .append("=\"")
                    .append(Entities.escape(attributes.getValue(i)))
                    .append("\"");
        }
        sb.append(">");
        write(sb.toString());
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        write(Entities.escape(new String(ch, start, length)));
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        write("</" + qName + ">");
    }

    private void write(String text) throws SAXException {
        try {
            (inBody ? bodyWriter : headWriter).write(text);
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }
}
