/*
 * Sends a user name, password and sample-database flag in a GetUserDatabases SOAP request and
 * gathers the companies listed in the reply. The response object is created when
 * GetUserDatabasesResponse opens. Parsing builds one Company at a time in a field: it is created
 * when a Company element opens, then given its name, database name, group id and group name as
 * those children close. It is added to that response when Company closes.
 */
package com.peltevio.mobileasset.codec;

import com.peltevio.mobileasset.model.Company;
import com.peltevio.mobileasset.request.BaseRequest;
import com.peltevio.mobileasset.request.GetUserDatabasesRequest;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.response.GetUserDatabasesResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 
 * Codec to access get user databases method from app service.
 * 
 */
public class GetUserDatabasesCodec extends BaseCodec {

	private static final String TAG_GET_USER_DATABASES_START = "<tns:GetUserDatabases>";
	private static final String TAG_GET_USER_DATABASES_END = "</tns:GetUserDatabases>";
	private static final String TAG_USERNAME_START = "<tns:sUserName>";
	private static final String TAG_USERNAME_END = "</tns:sUserName>";
	private static final String TAG_PASSWORD_START = "<tns:sPassword>";
	private static final String TAG_PASSWORD_END = "</tns:sPassword>";
	private static final String TAG_USER_SAMPLE_DB_START = "<tns:bUseSampleDB>";
	private static final String TAG_USER_SAMPLE_DB_END = "</tns:bUseSampleDB>";
	/**
	 * Company under construction; fields are written into whichever company was created last.
	 */
	private Company company;

	@Override
	public String encode(BaseRequest request) {
		this.request = request;
		StringBuilder builder = new StringBuilder();

		if (request != null) {
			GetUserDatabasesRequest getUserDatabasesRequest = (GetUserDatabasesRequest) request;

			builder.append(getSoapStart());
			builder.append(TAG_GET_USER_DATABASES_START);
			builder.append(TAG_USERNAME_START);
			// User name and password are both escaped; e.g. a password p<&q is sent as
			// p&lt;&amp;q.
			builder.append(escapeXml(getUserDatabasesRequest.getUsername()));
			builder.append(TAG_USERNAME_END);
			builder.append(TAG_PASSWORD_START);
			builder.append(escapeXml(getUserDatabasesRequest.getPassword()));
			builder.append(TAG_PASSWORD_END);
			builder.append(TAG_USER_SAMPLE_DB_START);
			// Appended as the text true or false.
			builder.append(getUserDatabasesRequest.isUseSampleDB());
			builder.append(TAG_USER_SAMPLE_DB_END);
			builder.append(TAG_GET_USER_DATABASES_END);
			builder.append(getSoapEnd());
		}
		return builder.toString();
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {

		// Only a closing Company adds to the response, so a reply with no Company elements adds
		// nothing. GroupID is stored as text, not parsed.
		if (localName.equals("Company")) {
			GetUserDatabasesResponse getUserDatabasesResponse = (GetUserDatabasesResponse) response;
			getUserDatabasesResponse.addCompany(company);
		} else if (localName.equals("CompanyName")) {
			company.setCompanyName(currVal);
		} else if (localName.equals("DatabaseName")) {
			company.setDatabaseName(currVal);
		} else if (localName.equals("GroupID")) {
			company.setGroupId(currVal);
		} else if (localName.equals("GroupName")) {
			company.setGroupName(currVal);
		}

		super.endElement(uri, localName, name);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if (localName.equals("GetUserDatabasesResponse")) {
			response = new GetUserDatabasesResponse();
		} else if (localName.equals("Company")) {
			// A fresh Company per element keeps companies already added from being changed by
			// later children.
			company = new Company();
		}

		super.startElement(uri, localName, name, attributes);
	}

	@Override
	public BaseResponse getResponse() {
		return response;
	}

	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// Ampersands are replaced first so entities added by the later replacements are not
		// escaped again; null passes through unchanged.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
