package com.bravafen.engagement.module.server.parser;

import android.util.Log;

import com.bravafen.engagement.model.UserSettings;
import com.bravafen.engagement.module.server.AuthTokenException;
import com.bravafen.engagement.module.server.ParsingException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a response rooted at tiffanys into one UserSettings, taken from the user element inside
 * requested_user. Returns null when there is no requested_user.
 */
public class RequestedUserParser extends AbstractXmlParser {
	private static final String TAG = RequestedUserParser.class.getName();
	private static void logd(String msg) {
		Log.d(TAG, msg);
	}
	
	@Override
	protected Object readDocument(XmlPullParser parser) throws XmlPullParserException, IOException,
		ParsingException {
		UserSettings settings = null;

		parser.require(XmlPullParser.START_TAG, ns, TIFFANYS_NODE);
		// The loop stops at the end tag of tiffanys. requested_user is read through to its own
		// end tag. A login element anywhere before that point throws AuthTokenException, even
		// after settings were read.
		while (!doneWithTiffany(parser)) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				logd("name " + name);
				if (name.equals(REQUESTED_USER_NODE)) {
					settings = readUserSettingsNode(parser);
				} else if (name.equals(LOGIN_NODE)) {
					throw new AuthTokenException();
				}
			} 
		}
		
		return settings;
	}

	/**
	 * 				Sample XML
				<user 	avatar="avatar.jpg"
						email="user@mail.example"
						id="1"
						name="Sample User"
						authenticated="..."
						facebook="false"
						photo_verified="false">
					<device push_token="..." udid="..." device_type="iphone">
						<notification_preference key="invitation" value="true"></notification_preference>
						<notification_preference key="message" value="true"></notification_preference>
					</device>
				</user>
	 */	
	private UserSettings readUserSettingsNode(XmlPullParser parser) throws XmlPullParserException, IOException{
		UserSettings settings = null;
		
		String tag = parser.getName();
		// Every doneWith* call consumes one event, so the body sees the event after the one just
		// tested. Nothing else here may call next(). If several user elements appear, the last one
		// wins.
		while(!doneWithRequestedUser(parser)) {
			if(parser.getEventType() == XmlPullParser.START_TAG) {
				tag = parser.getName();
				if (tag.equals(USER_NODE)) {
					settings = readUserNode(parser);
				} 
			}
		}
		
		return settings;
	}
	
	/**
	 * 					Sample XML
						<user 	avatar="avatar.jpg"
						email="user@mail.example"
						id="1"
						name="Sample User"
						authenticated="..."
						facebook="false"
						photo_verified="false">
							(Actual Circle not child)
							 	<circle for="Partner" is_live="true"/>
								<device push_token="..." udid="..." device_type="iphone">
								<notification_preference key="invitation" value="true"></notification_preference>
								<notification_preference key="message" value="true"</notification_preference>
							</device>
					</user>
	 */
	private UserSettings readUserNode(XmlPullParser parser) throws IOException, XmlPullParserException {
		UserSettings settings = new UserSettings();
		
		// Integer.valueOf is not guarded. A missing or non-numeric id throws NumberFormatException
		// out of the parser.
		settings.setUserId(Integer.valueOf(parser.getAttributeValue(ns, USER_ID_NODE)));
		settings.setName(parser.getAttributeValue(ns, NAME_NODE));
		settings.setEmail(parser.getAttributeValue(ns, EMAIL_NODE));
		settings.setAvatarUrl(parser.getAttributeValue(ns, AVATAR_NODE));
		
		String tag;
		String isFacebook = parser.getAttributeValue(ns, FACEBOOK_NODE);
		// Only the exact, case-sensitive "true" sets the flag. A missing attribute or any other
		// value gives false.
		settings.setFacebook("true".equals(isFacebook));
		
		tag = parser.getName();
		// All attributes have to be read before this loop, because doneWithUser moves the parser
		// off the user start tag.
		while(!doneWithUser(parser)) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				tag = parser.getName();
				if(tag.equals(CIRCLE_NODE)) {
					readCircleNode(parser, settings);
				} else if(tag.equals(DEVICE_NODE)) {
					readDeviceNode(parser, settings);
				}
			}
		}
		
		return settings;
	}
	
	/**
		Sample info:
				<circle	for="Partner" 
					is_live="false" 
					created_at="..." 
					circle_date="..." 
					wedding_date="..." 
					preferred_jeweler="..." 
					visible="true">
     
				</circle>
	 */
	private void readCircleNode(XmlPullParser parser, UserSettings settings) throws IOException, XmlPullParserException {
		// Reads attributes only and does not advance the parser. The caller's loop moves on to the
		// circle's end tag.
		settings.setPartnerName(parser.getAttributeValue(ns, FOR_NODE));
		settings.setIsCircleLive(false); // This has to be set differently now; add loading code here
	}
	
	
	/**
	 * Sample XML
	 * 
	 * 				<device push_token="..." udid="..." device_type="iphone">
						<notification_preference key="invitation" value="true"></notification_preference>
						<notification_preference key="message" value="true"></notification_preference>
					</device>
	 */
	private void readDeviceNode(XmlPullParser parser, UserSettings settings) throws IOException, XmlPullParserException {
		String tag = parser.getName();
		while(!doneWithDevice(parser)) {
			if(parser.getEventType() == XmlPullParser.START_TAG) {
				tag = parser.getName();
				if(tag.equals(NOTIFICATION_NODE)) {
					readNotificationNode(parser, settings);
				}
			}
		}
	}
	
	public void readNotificationNode(XmlPullParser parser, UserSettings settings) throws IOException, XmlPullParserException {
		String key = parser.getAttributeValue(ns, KEY_NODE);
		String value = parser.getAttributeValue(ns, VALUE_NODE);
		
		settings.setNotificationValue(key,value);
	}

	/**
	 * These wrappers end a section only on the end tag with that exact name. An element of the
	 * same name nested inside would end it early.
	 */
	private boolean doneWithRequestedUser(XmlPullParser parser) throws XmlPullParserException, IOException {
		return doneWithSection(parser, REQUESTED_USER_NODE );
	}
	
	private boolean doneWithUser(XmlPullParser parser) throws XmlPullParserException, IOException {
		return doneWithSection(parser, USER_NODE );
	}
	
	private boolean doneWithDevice(XmlPullParser parser) throws XmlPullParserException, IOException {
		return doneWithSection(parser, DEVICE_NODE );
	}

	
	//////////////////////////////////////////////////
	// XML Node elements used in the parser
	//////////////////////////////////////////////////

	private static final String TIFFANYS_NODE = "tiffanys";
	private static final String LOGIN_NODE = "login";
	private static final String REQUESTED_USER_NODE = "requested_user";
	private static final String USER_NODE = "user";
	private static final String USER_ID_NODE = "id";
	private static final String NAME_NODE = "name";
	private static final String EMAIL_NODE ="email";
	private static final String AVATAR_NODE ="avatar";
	private static final String FACEBOOK_NODE ="facebook";
	private static final String CIRCLE_NODE = "circle";
	private static final String FOR_NODE = "for";
	private static final String STATE_NODE = "state";
	private static final String DEVICE_NODE = "device";
	private static final String NOTIFICATION_NODE = "notification_preference";
	private static final String KEY_NODE = "key";
	private static final String VALUE_NODE = "value";
}
