/*
 * Supplies a development connection wrapper that answers selected server requests from string
 * constants in memory instead of the network. getShortCircuitConnectionWrapper hands out a new
 * TestWrapper. Its getInputStream logs each request, then picks a canned body by URI path suffix
 * or by request type and wraps it as a 200 response. Any other request falls through to the
 * default HTTP wrapper. The canned documents are static final strings, so every wrapper instance
 * shares them and no mutable state is kept, and startFirstActivity does nothing here.
 */
package com.bravafen.engagement.dev;

import android.content.Context;
import android.util.Log;

import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.ConnectionWrapper;
import com.bravafen.engagement.module.server.DefaultHttpConnectionWrapper;
import com.bravafen.engagement.module.server.ServerResponse;
import com.bravafen.engagement.module.server.request.FetchTiffanyDifferenceRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;

public class GeneralDevHelper implements DevHelper {

	private static final String BROWSE_DOC = "<Engagement><Categories><Category ID=\"1000\" name=\"SHAPES\"><filter ID=\"1007\"/><filter ID=\"1008\"/><filter ID=\"1009\"/></Category><Category ID=\"2000\" name=\"SETTINGS\"><filter ID=\"2001\"/><filter ID=\"2002\"/></Category><Category ID=\"3000\" name=\"METALS\"><filter ID=\"3001\"/><filter ID=\"3002\"/></Category></Categories><Groups><Group groupID=\"GRP10001\"><name>The Tiffany Setting</name><displayOrder>1</displayOrder><lrgImage>/GROUP/GRP10001/17655485_l_1.jpg</lrgImage><filter ID=\"1001\"/><filter ID=\"2001\"/><filter ID=\"3001\"/><filter ID=\"4001\"/></Group><Group groupID=\"GRP10056\"><name>Lucida\ufffd with Diamond Band</name><displayOrder>2</displayOrder><lrgImage>/GROUP/GRP10056/27092691_l_1.jpg</lrgImage><filter ID=\"1003\"/><filter ID=\"2001\"/><filter ID=\"2004\"/><filter ID=\"3001\"/><filter ID=\"4004\"/></Group></Groups><filters><filter ID=\"1002\" name=\"PRINCESS\" iconName=\"princess\"/><filter ID=\"1003\" name=\"LUCIDA\ufffd\" iconName=\"lucida\"/><filter ID=\"1010\" name=\"SQUARE\" iconName=\"square\"/><filter ID=\"1004\" name=\"EMERALD\" iconName=\"emerald\"/></filters></Engagement>";
	/**
	 * JSON configuration sample with flat flags and paths, a nested consult object mapping
	 * in-store and phone keys to JSON paths, and a call object holding contact text.
	 */
	private static final String VALID_CONFIG_RESULT = "{ \"appurl\" : \"http:\\\\itunes.apple.com\\us\\app\\tiffany-co-engagement-ring\\idYOUR_APP_ID?mt=8\", \"twitter\" : true, \"difference\" : \"en_US\\difference.json\", \"url\" : \"http:\\\\www.jeweler.example\", \"facebook\" : true, \"consult\" : {\"instore\":\"json\\en_US\\instoreConsult.json\",\"phone\":\"json\\en_US\\phoneConsult.json\"}, \"ecom\" : true, \"ringdata\" : \"en_US\", \"call\": { \"contactNumber\" : \"800-555-0100\", \"hoursText\":\"Tiffany Diamond Experts are available Monday through Friday 10:00AM to 12:00AM EST. If you are requesting a call outside of these hours, an expert will contact you within the next business day.\" } }";
	/**
	 * JSON form description for an in-store consult. Each fields entry has a type (hidden, Select,
	 * TextField, Label, RadioButton, Empty, TextView), and neighbouring widths add up to 1, for
	 * example the label at 0.5 and the two radio buttons at 0.25 each. Each Select carries a data
	 * list whose first item has an empty value and serves as the prompt.
	 */
	private static final String VALID_INSTORE_CONSULT_RESULT = "{\"service\":\"http:www.jeweler.examplecommonservicesemailservices.aspx\",\"tracking\":\"other-stores\",\"title\":\"Schedule an In-Store Consultation\",\"description\":\"To set up an in-store engagement ring consultation, please fill in the information below. A Tiffany representative will contact you within 48 hours. \", \t\"fields\":[{ \"value\":\"iphone\", \"type\":\"hidden\", \"name\":\"extsrc\" },{ \"value\":\"InStoreConsult\", \"type\":\"hidden\", \"name\":\"emailType\" },{ \"type\":\"Select\", \"required\":false, \"name\":\"title\", \"width\":0.5,   \"data\":[     { \"title\":\"Title (Optional)\",  \"value\":\"\" },     { \"title\":\"Mr.\", \"value\":\"Mr.\" },     { \"title\":\"Mrs.\", \"value\":\"Mrs.\" },     { \"title\":\"Mr. & Mrs.\", \"value\":\"Mr. & Mrs.\" },     { \"title\":\"Miss\", \"value\":\"Miss\" },     { \"title\":\"Ms.\", \"value\":\"Ms.\" },     { \"title\":\"Dr.\", \"value\":\"Dr.\"} ]},{ \"type\":\"Empty\", \"width\":0.5},{ \"placeholder\":\"First Name\", \"width\":0.5, \"type\":\"TextField\", \"required\":true, \"name\":\"firstname\" },{ \"placeholder\":\"Last Name\", \"width\":0.5, \"type\":\"TextField\", \"required\":true, \"name\":\"lastname\" },{ \"placeholder\":\"Your Phone Number\", \"width\":1, \"keyboard\":\"Numbers\", \"type\":\"TextField\", \"required\":true, \"name\":\"phone\" },{ \"placeholder\":\"Your Email Address\", \"width\":1, \"keyboard\":\"Email\", \"type\":\"TextField\", \"required\":true, \"name\":\"email\" },{ \"value\":\"Preferred means of contact:\", \"type\":\"Label\", \"width\":0.5 },{ \"checked\":true, \"width\":0.25, \"label\":\"Phone\", \"type\":\"RadioButton\", \"value\":\"phone\", \"name\":\"prefContact\" },{ \"width\":0.25, \"label\":\"Email\", \"type\":\"RadioButton\", \"value\":\"email\", \"name\":\"prefContact\" },{ \"placeholder\":\"City\", \"width\":0.5, \"type\":\"TextField\", \"required\":true, \"name\":\"city\" },{ \"width\":0.5, \"type\":\"Select\", \"required\":true, \"name\":\"state\",   \"data\":[     { \"title\":\"State\",  \"value\":\"\" },    { \"title\":\"AL\",  \"value\":\"AL\" },    { \"title\":\"AK\",  \"value\":\"AK\" },    { \"title\":\"AZ\",  \"value\":\"AZ\" },    { \"title\":\"AR\",  \"value\":\"AR\" },    { \"title\":\"CA\",  \"value\":\"CA\" },    { \"title\":\"CO\",  \"value\":\"CO\" },    { \"title\":\"WY\",  \"value\":\"WY\"} ]},{ \"type\":\"TextView\", \"placeholder\":\"Message (Optional)\", \"width\":1, \"required\":false, \"name\":\"message\" }]}";
	
	/**
	 * Canned JSON body for difference requests: a difference array with one entry holding a
	 * header, phone and tablet image paths, content and alignment. Every part is a literal, so the
	 * concatenation is folded into one compile-time constant.
	 */
	private static final String TIFFANY_DIFFERENCE_JSON = "{\"difference\": ["
			+ "{\"header\": \"The Tiffany Difference\","
			+ "\"img\": \"/graphics/difference/difference1.jpg\","
			+ "\"tabletimg\": \"/graphics/difference/difference1_tablet.jpg\","
			+ "\"content\": \"difference content 1\","
			+ "\"align\": \"center\"}"
			+ "]}";

	/**
	 * Public, unlike the other samples, so other classes can read this rings XML. Three ring
	 * elements carry likes, comments, group, sku, image path and carat weight as attributes, with
	 * name and description as children, and two of them share sku 23872722 under different grp
	 * values.
	 */
	public static final String VALID_GET_RINGS_RESULT = "<tiffanys><rings><ring likes=\"5\" comments=\"4\" grp=\"GRP10046\" sku=\"23872722\" img=\"/EngagementAssets/SKU/GRP10001/23872722_l_1_1.jpg\" carat_wt=\"1.5\"><name>ring 0 name</name><description>ring description 0</description></ring><ring likes=\"0\" comments=\"0\" grp=\"GRP10001\" sku=\"23872722\" img=\"/EngagementAssets/SKU/GRP10001/23872722_l_1_1.jpg\" carat_wt=\"2.5\"><name>ring 1 name</name><description>ring description 1</description></ring><ring likes=\"0\" comments=\"0\" grp=\"GRP10015\" sku=\"23958562\" img=\"/EngagementAssets/SKU/GRP10015/23958562_l_1_1.jpg\" carat_wt=\"3.5\"><name>ring 2 name</name><description>ring description 2</description></ring></rings></tiffanys>";
	/**
	 * Single saved-ring XML sample with an XML declaration, CDATA name and description that embed
	 * <br> markup, two comment elements, a user element and a meta status of 200.
	 */
	private static final String VALID_GET_SAVED_RING_RESULT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><tiffanys><ring likes=\"12\" comments=\"9\" sku=\"24714713\" grp=\"GRP10049\" img=\"/EngagementAssets/SKU/GRP10049/24714713_l_1_1.jpg\" carat_wt=\"2.5\"><name><![CDATA[Tiffany Bezet Heart]]></name><description><![CDATA[Tiffany Bezet follows the contours of a <br>heart-shaped diamond, accentuating its <br>shape in a streamlined platinum bezel setting. <br>Elegant, modern and simply radiant.]]></description><comment at=\"2012-12-05 21:14:00 UTC\" by=\"drew carter\" avatar=\"/images/avatar1.jpg\">roverpup was here</comment><comment at=\"2012-12-05 21:14:00 UTC\" by=\"fred\" avatar=\"/images/avatar1.jpg\">right said fred</comment></ring><user user_id=\"5\" name=\"Taylor\" avatar=\"http://assets-staging.example/avatars/original/missing.png\" facebook=\"false\"/><meta status=\"200\"/></tiffanys>";
	/**
	 * Circle XML sample with both sections filled: circle_memberships holds one circle whose
	 * second member has me="true", and user_circle holds a circle with several invited members.
	 * Some members share one token, and &amp; is an escaped ampersand inside a name.
	 */
	private static final String VALID_FETCH_MY_CIRCLE_RESULT = "<tiffanys><circle_memberships><circle user_id=\"4\" user_name=\"Sam Rivera\" for=\"My Lovely\" state=\"live\" remaining_invites=\"8\" saved_ring_count=\"0\" picked_sku=\"\" comment_count=\"0\" unread_comment_count=\"0\" display_ring_sku=\"\" engaged=\"false\" avatar=\"http://assets-staging.example/avatars/original/missing.png\"><member user_id=\"\" token=\"INVITE_TOKEN_1\" name=\"Invited Person\" state=\"invited\" created_at=\"2012-12-13 21:51:25 UTC\" me=\"false\" avatar=\"http://assets-staging.example/avatars/original/missing.png\"/><member user_id=\"1\" token=\"INVITE_TOKEN_2\" name=\"chris sample\" state=\"member\" created_at=\"2012-12-13 21:53:18 UTC\" me=\"true\" avatar=\"http://assets-staging.example/avatars/original/missing.png\"/></circle></circle_memberships><user_circle><circle user_id=\"1\" user_name=\"chris sample\" for=\"Jordan\" state=\"live\" remaining_invites=\"7\" saved_ring_count=\"1\" picked_sku=\"\" comment_count=\"33\" unread_comment_count=\"0\" display_ring_sku=\"23872722\" display_ring_img=\"/EngagementAssets/SKU/GRP10001/23872722_l_1_1.jpg\" engaged=\"false\" avatar=\"http://assets-staging.example/avatars/original/missing.png\"><member user_id=\"\" token=\"INVITE_TOKEN_3\" name=\"Alex\" state=\"invited\" created_at=\"2012-12-20 19:36:16 UTC\" me=\"false\" avatar=\"http://assets-staging.example/avatars/original/missing.png\"/><member user_id=\"\" token=\"INVITE_TOKEN_4\" name=\"Super - Robin &amp; Casey\" state=\"invited\" created_at=\"2012-12-21 17:48:24 UTC\" me=\"false\" avatar=\"http://assets-staging.example/avatars/original/missing.png\"/><member user_id=\"\" token=\"INVITE_TOKEN_5\" name=\"Morgan\" state=\"invited\" created_at=\"2012-12-21 22:26:16 UTC\" me=\"false\" avatar=\"http://assets-staging.example/avatars/original/missing.png\"/><member user_id=\"5\" token=\"INVITE_TOKEN_5\" name=\"Rover Pup\" state=\"invited\" created_at=\"2012-12-21 22:26:16 UTC\" me=\"false\" avatar=\"http://assets-staging.example/avatars/original/missing.png\"/><member user_id=\"\" token=\"INVITE_TOKEN_5\" name=\"Ralph Ralphson\" state=\"invited\" created_at=\"2012-12-21 22:26:16 UTC\" me=\"false\" avatar=\"http://assets-staging.example/avatars/original/missing.png\"/></circle></user_circle><user id=\"1\" name=\"chris sample\" avatar=\"http://assets-staging.example/avatars/original/missing.png\" facebook=\"false\"/><meta status=\"200\"/></tiffanys>";
	/**
	 * Counterpart of the circle sample for the uninitialized state: empty circle_memberships, a
	 * blank for attribute, ten remaining invites and a circle with no member elements.
	 */
	private static final String VALID_FETCH_UNINITIALIZED_MY_CIRCLE_RESULT = "<tiffanys><circle_memberships></circle_memberships><user_circle><circle user_id=\"5\" user_name=\"Taylor\" for=\"\" state=\"uninitialized\" remaining_invites=\"10\" saved_ring_count=\"1\" picked_sku=\"\" comment_count=\"0\" unread_comment_count=\"0\" display_ring_sku=\"23281732\" engaged=\"false\" avatar=\"http://assets-staging.example/avatars/original/missing.png\"></circle></user_circle><user id=\"5\" name=\"Taylor\" avatar=\"http://assets-staging.example/avatars/original/missing.png\" facebook=\"false\"/><meta status=\"200\"/></tiffanys>";
	
	/**
	 * Uses the fully qualified class name as the log tag, so this helper's output can be filtered
	 * apart from the tablet helper's.
	 */
	private static final String TAG = GeneralDevHelper.class.getName();

	/**
	 * Debug-level logging shared by the outer class and TestWrapper; because it is static it needs
	 * no helper instance.
	 */
	private static void logd(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * Returns a new TestWrapper on each call, so callers never share a wrapper. Being an inner
	 * class, each wrapper keeps a reference to this helper.
	 */
	@Override
	public ConnectionWrapper getShortCircuitConnectionWrapper() {
		return new TestWrapper();
	}

	/**
	 * Short circuits the server calls listed in getInputStream with canned
	 * responses; all other calls go to the server as usual.
	 * 
	 */
	class TestWrapper extends DefaultHttpConnectionWrapper {

		/**
		 * Logs the method, full URI and path, then chooses a response. A path ending in
		 * EngagementBrowse.xml gets BROWSE_DOC; otherwise a request of the imported
		 * difference-fetch type gets the difference JSON; everything else goes to the superclass.
		 * The path test runs first, so a difference request whose path also ends that way receives
		 * the browse document.
		 */
		@Override
		public ServerResponse getInputStream(AbstractServerRequest request,
				HttpUriRequest requestMethod) throws IOException {

			logd("method " + requestMethod.getMethod());
			logd("URI " + requestMethod.getURI());
			logd("URI " + requestMethod.getURI().getPath());

			// getPath excludes the query and fragment, so a URI such as
			// /x/EngagementBrowse.xml?lang=en still passes the suffix test, which is
			// case-sensitive.
			String path = requestMethod.getURI().getPath();

			if (path.endsWith("EngagementBrowse.xml")) {

				return returnShortCircuitCall(path, BROWSE_DOC);
			} else if (request instanceof FetchTiffanyDifferenceRequest){
			    return returnShortCircuitCall(path, TIFFANY_DIFFERENCE_JSON);
			}
			else {
				// Unmatched requests take the superclass path, the only branch here that can throw
				// IOException.
				return super.getInputStream(request, requestMethod);
			}
		}

		/**
		 * Logs the path and the full body, then wraps the body bytes in a ByteArrayInputStream
		 * with status 200, so the caller sees an ordinary successful response. The stream lives in
		 * memory and needs no network. getBytes uses the platform default charset.
		 */
		private ServerResponse returnShortCircuitCall(String path, String doc) {

			logd("**** REQUEST PATH '" + path
					+ "' has been short circuited with the following response");
			logd(doc);

			return new ServerResponse(HttpStatus.SC_OK,
					new ByteArrayInputStream(doc.getBytes()));
		}

	}

	/**
	 * Empty body: this helper adds no step when the first activity starts.
	 */
	@Override
	public void startFirstActivity(Context context) {
	}
}
