/*
 * Parses an XML string with SAX and routes each element's attributes and text into one responser
 * object, chosen by the type code given at construction. build runs the parse with this handler.
 * startDocument creates the responser for the type, startElement passes it the local name,
 * attributes and end flag, and characters passes it the text of the current element. getResponser
 * hands the filled object back after build. Shared state between the callbacks is the current
 * element name and a flag recording whether an end tag came since the last start tag.
 */
package com.elneren.services.response;

import com.elneren.servers.constant.RequestParams;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser extends DefaultHandler {

	/**
	 * Type code from RequestParams; it selects which responser field is created and fed, and must
	 * match across init, startElement, characters and getResponser.
	 */
	private int m_parserType;

	private String m_tempNode;
	private String m_parseContent;
	/**
	 * Stays 1 while dispatch is allowed; the first exception in init or startElement sets it to 0,
	 * after which startElement forwards nothing for the rest of the document.
	 */
	private int m_errorCode = 1;
	/**
	 * True after any end tag until the next start tag is dispatched, so responsers can tell a
	 * start tag that follows a close from one nested in the previous start tag.
	 */
	private boolean m_nodeIsEnd = false;

	private CallResponser m_callResponserObj;
	private AccountResponser m_accResponseObj;
	private CommunityResponser m_comResponser;
	private MenuResponser m_menuResponseObj;
	private HelpResponser m_helpResponser;

	private SystemResponser m_sysResponserObj;
	private LoginResponser m_loginResponser;

	public XmlParser(int type, String parseContent) {
		m_parserType = type;
		m_parseContent = parseContent;
	}

	/**
	 * Runs the whole parse synchronously on this handler. Parser-configuration, SAX and I/O
	 * exceptions are swallowed, so malformed input leaves the responser partly filled, or null if
	 * the document never started.
	 */
	public void build() {

		try {

			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness makes SAX fill localName, which every dispatch here uses as the
			// node name.
			factory.setNamespaceAware(true);
			// do not resolve external entities
			try {
				// If the parser rejects either feature, the exception is ignored and parsing goes
				// ahead with its defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}

			SAXParser parser = factory.newSAXParser();

			StringReader reader = new StringReader(m_parseContent);
			InputSource is = new InputSource(reader);

			parser.parse(is, this);
			reader.close();
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		} catch (IOException e) {
		}

	}

	/**
	 * Creates only the responser for m_parserType, with the system and update-soft types sharing
	 * one SystemResponser. An unknown type creates none, and later callbacks then do nothing.
	 */
	private void init() {
		try {
			switch (m_parserType) {
			case RequestParams.COMMUNITY_SI:
				m_comResponser = new CommunityResponser();
				break;
			case RequestParams.ACCOUNT_SI:
				m_accResponseObj = new AccountResponser();
				break;
			case RequestParams.CALL_SI:
				m_callResponserObj = new CallResponser();
				break;
			case RequestParams.MENU_INFO_SI:
				m_menuResponseObj = new MenuResponser();
				break;
			case RequestParams.HELP_SI:
				m_helpResponser = new HelpResponser();
				break;
			case RequestParams.SYSTEM_SI:
			case RequestParams.UPDATE_SOFT_SI:
				m_sysResponserObj = new SystemResponser();
				break;
			case RequestParams.LOGING_SI:
				m_loginResponser = new LoginResponser();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			m_errorCode = 0;
		}

	}

	/**
	 * Returns null for an unknown type, or before build has reached startDocument, since
	 * responsers are created only there.
	 */
	public BaseResponser getResponser() {
		BaseResponser responser;
		switch (m_parserType) {
		case RequestParams.COMMUNITY_SI:
			responser = m_comResponser;
			break;
		case RequestParams.ACCOUNT_SI:
			responser = m_accResponseObj;
			break;
		case RequestParams.CALL_SI:
			responser = m_callResponserObj;
			break;
		case RequestParams.MENU_INFO_SI:
			responser = m_menuResponseObj;
			break;
		case RequestParams.HELP_SI:
			responser = m_helpResponser;
			break;
		case RequestParams.SYSTEM_SI:
		case RequestParams.UPDATE_SOFT_SI:
			responser = m_sysResponserObj;
			break;
		case RequestParams.LOGING_SI:
			responser = m_loginResponser;
			break;
		default:
			responser = null;
			break;
		}
		return responser;
	}

	@Override
	public void startDocument() throws SAXException {
		// The responser is created here for each parse, so every build call starts from a fresh
		// object.
		init();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		try {
			// Remembering the element name lets characters attribute the following text to it
			// until the element closes.
			m_tempNode = localName;
			if (m_errorCode == 1) {

				if (attributes.getLength() >= 0) {

					switch (m_parserType) {
					case RequestParams.COMMUNITY_SI:
						m_comResponser.parse(localName, attributes, m_nodeIsEnd);
						break;
					case RequestParams.ACCOUNT_SI:
						m_accResponseObj.parse(localName, attributes,
								m_nodeIsEnd);
						break;
					case RequestParams.CALL_SI:
						m_callResponserObj.parse(localName, attributes,
								m_nodeIsEnd);
						break;
					case RequestParams.MENU_INFO_SI:
						m_menuResponseObj.parse(localName, attributes,
								m_nodeIsEnd);
						break;
					case RequestParams.HELP_SI:
						m_helpResponser.parse(localName, attributes, m_nodeIsEnd);
						break;
					case RequestParams.SYSTEM_SI:
					case RequestParams.UPDATE_SOFT_SI:
						m_sysResponserObj.parse(localName, attributes,
								m_nodeIsEnd);
						break;
					case RequestParams.LOGING_SI:
						m_loginResponser.parse(localName, attributes,
								m_nodeIsEnd);
						break;
					default:
						break;
					}
					// Cleared after dispatch so that a start tag nested directly inside this one
					// sees false.
					m_nodeIsEnd = false;
				}
			}
		} catch (Exception e) {
			m_errorCode = 0;
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		m_nodeIsEnd = true;
		// Clearing the name stops text or whitespace after a closing tag from being forwarded
		// under the closed element's name.
		m_tempNode = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one text run in several calls, and each chunk is forwarded separately.
		// This path does not check m_errorCode, and the login type has no case here, so its text
		// is dropped.
		if (m_tempNode != null && !m_tempNode.equals("")) {

			switch (m_parserType) {
			case RequestParams.COMMUNITY_SI:
				m_comResponser.parse(m_tempNode, new String(ch, start, length));
				break;
			case RequestParams.ACCOUNT_SI:
				m_accResponseObj.parse(m_tempNode,
						new String(ch, start, length), m_nodeIsEnd);
				break;
			case RequestParams.CALL_SI:
				m_callResponserObj.parse(m_tempNode,
						new String(ch, start, length));
				break;
			case RequestParams.MENU_INFO_SI:
				m_menuResponseObj.parse(m_tempNode,
						new String(ch, start, length));
				break;
			case RequestParams.HELP_SI:
				m_helpResponser.parse(m_tempNode, new String(ch, start, length), m_nodeIsEnd);
				break;
			case RequestParams.SYSTEM_SI:
			case RequestParams.UPDATE_SOFT_SI:
				m_sysResponserObj.parse(m_tempNode,
						new String(ch, start, length));
				break;
			default:
				break;
			}
		}
	}
}
