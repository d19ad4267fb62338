/*
 * Checks what JsonParserUtils returns for an answer that is not JSON, or for null. Some parse
 * methods return null; the others return an empty list, or an object whose getters give null or an
 * empty list. A second test checks that an info item's image is decoded from a base64 string when
 * one is given, and is null when the field is absent.
 */
package com.prisalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prisalor.utils.JsonParserUtils;

import org.junit.Test;

/**
 * The parser's answers to a missing or broken server answer: screens that test the result for null
 * get null (they then close), the others get an empty list or object they can read.
 */
public class JsonParserRulesTest extends AppTestCase {

    /**
     * Markup instead of JSON, like an error page a server might send.
     */
    private static final String BROKEN = "<html>Server error</html>";

    @Test
    public void brokenAnswerGivesNullOnlyWhereTheScreenChecksForIt() {
        assertNull(JsonParserUtils.parseAroundUsData(BROKEN));
        assertNull(JsonParserUtils.parseCommonData(BROKEN));
        // Some calls pass null rather than the broken text, which covers the missing-answer case.
        assertNull(JsonParserUtils.parseEmailPhoto(null));
        assertNull(JsonParserUtils.parseStatFields(BROKEN));
        assertNull(JsonParserUtils.parseFanWallData(BROKEN));

        assertTrue(JsonParserUtils.parseTabs(null).isEmpty());
        assertTrue(JsonParserUtils.parseEvents(BROKEN).isEmpty());
        assertTrue(JsonParserUtils.parseLocation(BROKEN).isEmpty());
        // These methods still return an object, so their getters can be called without a null
        // check. Each field is simply unset.
        assertNull(JsonParserUtils.parseAppSettings(BROKEN).getMoreTabBg());
        assertNull(JsonParserUtils.parseMailingList(BROKEN).getImage());
        assertNull(JsonParserUtils.parseMortgage(null).getCustomButton());
        assertNull(JsonParserUtils.parseInfo(BROKEN).getDescription());
        assertTrue(JsonParserUtils.parseGalleryMetadata(BROKEN).getItems().isEmpty());
    }

    @Test
    public void detailImageIsDecodedFromBase64() {
        // A short base64 string put in the image field. Only a decoded, non-null image is expected
        // from it.
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";
        assertNotNull(JsonParserUtils.parseInfo("{\"title\":\"Free tea\",\"image\":\"" + png + "\"}").getImage());
        // Without an image field the image is null, but the rest of the item is still parsed.
        assertNull(JsonParserUtils.parseInfo("{\"title\":\"Free tea\"}").getImage());
        assertEquals("Free tea", JsonParserUtils.parseInfo("{\"title\":\"Free tea\"}").getTitle());
    }
}
