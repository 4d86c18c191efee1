/*
 * Fetches the pictures users have uploaded for one ring in a circle and parses each picture
 * element into a TryItOnRingPicture. The result list is created before parsing starts, so a reply
 * without pictures yields an empty list rather than null. A login element raises
 * AuthTokenException. The id and user_id attributes go through Integer.parseInt, so an absent or
 * non-numeric value throws NumberFormatException out of the parser. Only attributes are used, and
 * child elements of a picture are consumed without being read.
 */
package com.bravafen.engagement.module.server.request;

import android.util.Log;

import com.bravafen.engagement.model.TryItOnRingPicture;
import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.AuthTokenException;
import com.bravafen.engagement.module.server.ParsingException;
import com.bravafen.engagement.module.server.parser.AbstractXmlParser;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FetchTryItOnRingPicturesRequest extends AbstractServerRequest {
  /**
   * Compile-time switch for logd.
   */
  private static final boolean DEBUG = true;

  private static final String TAG = FetchTryItOnRingPicturesRequest.class.getName(); 

  private static void logd(String msg) {
    if (DEBUG)
      Log.d(TAG, msg);

  }

  private int circleId;
  private String ringSku;

  public FetchTryItOnRingPicturesRequest(int circleId, String ringSku) {
    super(new FetchTryItOnRingPicturesParser());
    this.circleId = circleId;
    this.ringSku = ringSku;
  }

  @Override
  public HttpUriRequest constuctConnectionMethod() {
    String serverAddress = getApiAddress();
    // For example, circle 3 and SKU "S1" give getApiAddress() +
    // "circles/3/rings/S1/user_pictures.xml".
    HttpGet get = new HttpGet(serverAddress + "circles/" + circleId + "/rings/"
        + ringSku + "/user_pictures.xml");
    return get;
  }

  private static class FetchTryItOnRingPicturesParser extends AbstractXmlParser {
    private static final String TIFFANYS_NODE = "tiffanys";
    private static final String PICTURE_NODE = "picture";

    private static final String USER_ID_NODE = "user_id";
    private static final String ID_NODE = "id";
    private static final String IMG_NODE = "img";
    private static final String GRP_SKU_NODE = "grp_sku";
    private static final String CREATED_AT_NODE = "created_at";


    @Override
    protected Object readDocument(XmlPullParser parser)
        throws XmlPullParserException, IOException, ParsingException {
      // Created before the loop so the returned list is never null, only empty when no picture
      // element is found.
      ArrayList<TryItOnRingPicture> result = new ArrayList<TryItOnRingPicture>();
      parser.require(XmlPullParser.START_TAG, ns, TIFFANYS_NODE);
      while (!doneWithTiffany(parser)) {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
          continue;
        }
        String name = parser.getName();
        logd("node name " + name);
        if (name.equals(PICTURE_NODE)) {
          // Pictures are appended in document order.
          result.add(readPictureNode(parser));

        } else if (name.equals("login")) {
          Log.e(TAG, "invalid authentication call");
          throw new AuthTokenException();
        } 
      }
      logd("fetched " + result.size() + " try it on photoes ");
      return result;
    }

    /**
     * Reads every attribute while the parser is on the picture start tag, which is the only event
     * where XmlPullParser reports them.
     */
    public TryItOnRingPicture readPictureNode(XmlPullParser parser) throws IOException,
    XmlPullParserException {
      TryItOnRingPicture tiop = new TryItOnRingPicture();
      tiop.setImgUrl(parser.getAttributeValue(ns, IMG_NODE));
      // Integer.parseInt throws NumberFormatException for null or non-numeric text; it is
      // unchecked and not caught here, so it propagates past readDocument.
      tiop.setId(Integer.parseInt(parser.getAttributeValue(ns, ID_NODE)));
      tiop.setUserId(Integer.parseInt(parser.getAttributeValue(ns, USER_ID_NODE)));
      tiop.setGrpSku(parser.getAttributeValue(ns, GRP_SKU_NODE));
      tiop.setCreatedAt(parser.getAttributeValue(ns, CREATED_AT_NODE));

      // Runs doneWithPicture to the end of the picture section, so the outer loop continues with
      // the next sibling.
      while (!doneWithPicture(parser)) {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
          continue;
        }
        // child nodes of a picture are skipped
      }
      return tiop;
    }

    private boolean doneWithPicture(XmlPullParser parser) throws XmlPullParserException,
    IOException {
      return doneWithSection(parser, PICTURE_NODE);
    }
  }
}
