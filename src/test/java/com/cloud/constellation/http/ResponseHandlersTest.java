/*
 * Checks the response handlers that turn a body's bytes into a Result carrying either data or an
 * error, and how HttpRequest picks a handler by response type. A body that fails to parse comes
 * back as error code -202, and a failed file write as -1. The plist helper nests the given array
 * four levels deep, which is the shape the plist handler walks down.
 */
package com.cloud.constellation.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.welnozo.openim.android.foundation.net.MSHttpException;
import com.welnozo.openim.android.foundation.net.ResponseHandler.Result;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class ResponseHandlersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void plistWalksToTheHoroscopes() {
        // One empty dictionary is enough to count as one horoscope.
        NSArray horoscopes = new NSArray(new NSDictionary());
        Result result = new PlistResponseHandler().parse(plist(horoscopes));
        assertNull(result.error);
        assertSame(NSArray.class, result.data.getClass());
        assertEquals(1, ((NSArray) result.data).count());

        // An empty horoscopes array, JSON and plain text all fail the same way, with the body
        // quoted in the message.
        for (byte[] bad : new byte[][]{plist(new NSArray(0)), "{}".getBytes(), "hello".getBytes()}) {
            Result failed = new PlistResponseHandler().parse(bad);
            assertEquals(-202, failed.error.getCode());
            assertEquals("\"" + new String(bad) + "\" is not a plist", failed.error.getMessage());
        }
    }

    @Test
    public void jsonHandlers() throws Exception {
        // The top-level type is kept: an object stays a JSONObject and an array a JSONArray.
        assertTrue(new JsonResponseHandler().parse("{\"a\":1}".getBytes()).data instanceof JSONObject);
        assertTrue(new JsonResponseHandler().parse("[1]".getBytes()).data instanceof JSONArray);
        assertEquals(-202, new JsonResponseHandler().parse("x".getBytes()).error.getCode());

        // false means a plain JSON body. Status "1" returns the "data" member. Any other status
        // becomes a BusinessRequestException with that status as its code and "info" as its
        // message.
        BusinessJsonResponseHandler business = new BusinessJsonResponseHandler(false);
        Result ok = business.parse("{\"status\":\"1\",\"info\":\"fine\",\"data\":{\"n\":2}}".getBytes());
        assertNull(ok.error);
        assertEquals(2, ((JSONObject) ok.data).getInt("n"));
        Result refused = business.parse("{\"status\":\"3\",\"info\":\"no coins\"}".getBytes());
        assertTrue(refused.error instanceof BusinessRequestException);
        assertEquals(3, refused.error.getCode());
        assertEquals("no coins", refused.error.getMessage());
        // A body without status gets "format error", and a top-level array fails to parse with
        // -202.
        Result noStatus = business.parse("{\"info\":\"?\"}".getBytes());
        assertEquals("format error", noStatus.error.getMessage());
        assertEquals(-202, business.parse("[]".getBytes()).error.getCode());

        // With true, the body is Base64-decoded first. Bytes that are not Base64 fail with -202.
        byte[] encoded = Base64.encode("{\"status\":\"1\",\"data\":5}".getBytes(), Base64.DEFAULT);
        assertEquals(5, new BusinessJsonResponseHandler(true).parse(encoded).data);
        assertEquals(-202, new BusinessJsonResponseHandler(true).parse("!!!*".getBytes()).error.getCode());
    }

    @Test
    public void textImageAndFileHandlers() throws Exception {
        assertEquals("plain", new TextResponseHandler().parse("plain".getBytes()).data);
        byte[] image = {1, 2, 3};
        // The image handler returns the very same array it was given.
        assertSame(image, new ImageResponseHandler().parse(image).data);

        File target = new File(folder.getRoot(), "download.bin");
        final HttpRequest fileRequest = new HttpRequest.Builder().setResponseType(HttpRequest.FILE_TYPE)
                .setUrlFromCachePath(target.getPath()).build();
        // Anonymous subclass whose instance initializer sets the inherited request field, from
        // which the handler takes its target path.
        FileResponseHandler handler = new FileResponseHandler() {
            {
                request = fileRequest;
            }
        };
        // readBody writes the body to the request's path and returns null. parse then returns that
        // File without using its argument.
        assertNull(handler.readBody(ResponseBody.create(null, "file body")));
        Result result = handler.parse(null);
        assertNull(result.error);
        assertEquals(target, result.data);
        assertEquals("file body", new String(Files.readAllBytes(target.toPath())));

        // Pointing at a folder that does not exist makes the write fail, and parse reports that as
        // -1.
        fileRequest.setUrl(new File(folder.getRoot(), "missing/x.bin").getPath());
        handler.readBody(ResponseBody.create(null, "lost"));
        assertEquals(-1, handler.parse(null).error.getCode());
    }

    @Test
    public void createHandlerAndImageUrl() {
        assertEquals(PlistResponseHandler.class, HttpRequest.createHandler(HttpRequest.BUSINESS_PLIST_TYPE).getClass());
        assertEquals(JsonResponseHandler.class, HttpRequest.createHandler(HttpRequest.JSON_TYPE).getClass());
        assertEquals(TextResponseHandler.class, HttpRequest.createHandler(HttpRequest.TEXT_TYPE).getClass());
        assertEquals(ImageResponseHandler.class, HttpRequest.createHandler(HttpRequest.IMAGE_TYPE).getClass());
        assertEquals(FileResponseHandler.class, HttpRequest.createHandler(HttpRequest.FILE_TYPE).getClass());
        byte[] encoded = Base64.encode("{\"status\":\"1\",\"data\":7}".getBytes(), Base64.DEFAULT);
        // The Base64 type, a null type and an unknown type all give a handler that decodes Base64,
        // so each parses the encoded body to 7. Only BUSINESS_JSON_TYPE reads plain JSON.
        for (String type : new String[]{HttpRequest.JSON_BASE64_TYPE, null, "other"}) {
            assertEquals(7, ((BusinessJsonResponseHandler) HttpRequest.createHandler(type)).parse(encoded).data);
        }
        byte[] plain = "{\"status\":\"1\",\"data\":7}".getBytes();
        assertEquals(7, ((BusinessJsonResponseHandler) HttpRequest.createHandler(HttpRequest.BUSINESS_JSON_TYPE)).parse(plain).data);

        // Empty and null give an empty string, absolute http and https URLs pass through
        // unchanged, and a bare file name gets the image server's base path put in front.
        assertEquals("", HttpRequest.buildImageUrl(""));
        assertEquals("", HttpRequest.buildImageUrl(null));
        assertEquals("https://x.org/a.jpg", HttpRequest.buildImageUrl("https://x.org/a.jpg"));
        assertEquals("http://x.org/a.jpg", HttpRequest.buildImageUrl("http://x.org/a.jpg"));
        assertEquals("https://shuapi.jiaston.com/BookFiles/BookImages/a.jpg", HttpRequest.buildImageUrl("a.jpg"));
    }

    /**
     * Builds root, horosigns[0], horogroups[0], horotypes[0] and finally horoscopes, then
     * serializes it as an XML property list.
     */
    private static byte[] plist(NSArray horoscopes) {
        NSDictionary type = new NSDictionary();
        type.put("horoscopes", horoscopes);
        NSDictionary group = new NSDictionary();
        group.put("horotypes", new NSArray(type));
        NSDictionary sign = new NSDictionary();
        sign.put("horogroups", new NSArray(group));
        NSDictionary root = new NSDictionary();
        root.put("horosigns", new NSArray(sign));
        return root.toXMLPropertyList().getBytes();
    }
}
