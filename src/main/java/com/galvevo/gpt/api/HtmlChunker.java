/*
 * Splits an HTML string into pieces of about chunkSize characters or fewer. splitHtml parses the
 * markup with jsoup and packs the outer HTML of the body's top-level children into chunks, filling
 * each chunk until the next child would not fit. A child too large on its own goes to
 * splitElement, which groups its child nodes at sentence ends and wraps each group in a copy of
 * that element through cloneElementWithHtml. A final pass sends any chunk still over the limit to
 * TextWrapper.wrapText.
 */
package com.galvevo.gpt.api;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlChunker {

    public static List<String> splitHtml(String html, int chunkSize) {
        List<String> chunks = new ArrayList<>();
        Element body = Jsoup.parse(html).body();
        Elements elements = body.children();

        StringBuilder currentChunk = new StringBuilder();

        for (Element element : elements) {
            String elementHtml = element.outerHtml();

            // The pending chunk is emitted before it would pass the limit, so two elements are
            // only joined when they fit together; with chunkSize 100, pending 70 and an element of
            // 40, the 70 goes out and the 40 is handled alone.
            if (currentChunk.length() + elementHtml.length() > chunkSize) {
                if (currentChunk.length() > 0) {
                    chunks.add(currentChunk.toString());
                    currentChunk.setLength(0);
                }

                if (elementHtml.length() > chunkSize) {
                    // Element is too large, split its content into smaller sub-elements
                    chunks.addAll(splitElement(element, chunkSize));
                } else {
                    // An element that fits alone becomes its own chunk at once, so the next
                    // element starts a fresh pending chunk.
                    currentChunk.append(elementHtml);
                    chunks.add(currentChunk.toString());
                    currentChunk.setLength(0);
                }
            } else {
                currentChunk.append(elementHtml);
            }
        }

        // Emits whatever is still pending; a body with no child elements yields an empty list.
        if (currentChunk.length() > 0) {
            chunks.add(currentChunk.toString());
        }
        
        // Chunks from splitElement can still be longer than chunkSize, because it keeps oversized
        // segments whole and adds the wrapper tag, so they are re-split here as plain text by
        // lines and spaces.
        List<String> wrappedChunks = new ArrayList< >();
        for (String chunk:chunks)
	    {
	    	if (chunk.length() > chunkSize)
	    	 {
	    		List<String> textWrapped = TextWrapper.wrapText(chunk, chunkSize);
	    		for (String text: textWrapped)
	    		{
				wrappedChunks.add(text);
			}	    		
	    	}
	    	 else
	    	 {
	    		wrappedChunks.add(chunk);
		 }
	    }

        return wrappedChunks;
    }

    /**
     * Collects child nodes into segments that end where the rendered text ends with a period or at
     * the last child, then packs segments into chunks, measuring only inner HTML and not the
     * wrapper tag added later.
     */
    private static List<String> splitElement(Element element, int chunkSize) {
        List<String> chunks = new ArrayList<>();
        StringBuilder currentChunk = new StringBuilder();
        StringBuilder elementChunk = new StringBuilder();

        for (int i = 0; i < element.childNodes().size(); i++) {
            elementChunk.append(element.childNode(i).outerHtml());

            // Re-parses the growing segment on each node to test its text; the last-child test
            // makes sure the trailing segment is always placed.
            if (Jsoup.parse(elementChunk.toString()).text().endsWith(".") || i == element.childNodes().size() - 1) {
                // Flushes only a non-empty chunk, so no empty wrapper element is produced.
                if (currentChunk.length() + elementChunk.length() > chunkSize && currentChunk.length() > 0) {
                    chunks.add(cloneElementWithHtml(element, currentChunk.toString()));
                    currentChunk.setLength(0);
                }

                if (elementChunk.length() > chunkSize) {
                    // Oversized segment is kept as a chunk of its own
                    chunks.add(cloneElementWithHtml(element, elementChunk.toString()));
                    elementChunk.setLength(0);
                } else {
                    currentChunk.append(elementChunk);
                    elementChunk.setLength(0);
                }
            }
        }

        if (currentChunk.length() > 0) {
            chunks.add(cloneElementWithHtml(element, currentChunk.toString()));
        }

        return chunks;
    }

    /**
     * Deep-copies the element with its tag and attributes, swaps in the given inner HTML and
     * returns the outer HTML, leaving the parsed original unchanged.
     */
    private static String cloneElementWithHtml(Element element, String html) {
        Element clone = element.clone();
        clone.html(html);
        return clone.outerHtml();
    }
    
}
