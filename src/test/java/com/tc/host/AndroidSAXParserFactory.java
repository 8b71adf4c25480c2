package com.tc.host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Host support for Robolectric, set as javax.xml.parsers.SAXParserFactory: Android's default SAX
 * parser reports local names (namespace processing on), the JDK's does not unless asked, so this
 * gives the JDK parser Android's default.
 */
public class AndroidSAXParserFactory extends SAXParserFactory {
	/**
	 * The JDK's built-in factory is used directly. newInstance() would read the factory property
	 * again, find this class and recurse.
	 */
	private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

	public AndroidSAXParserFactory() {
		// On by default, as on Android; a caller can still turn it off through setNamespaceAware.
		factory.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, org.xml.sax.SAXException {
		return factory.newSAXParser();
	}

	@Override
	public void setNamespaceAware(boolean awareness) {
		factory.setNamespaceAware(awareness);
	}

	@Override
	public boolean isNamespaceAware() {
		return factory.isNamespaceAware();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException,
			SAXNotRecognizedException, SAXNotSupportedException {
		factory.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException,
			SAXNotRecognizedException, SAXNotSupportedException {
		return factory.getFeature(name);
	}
}
