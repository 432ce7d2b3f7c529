/*
 * Wraps the platform SAX parser so callers see one checked exception type whatever goes wrong,
 * while the handler receives the document as callbacks during parsing.
 */
package com.weather.Whole.update;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Runs the platform SAX parser over a stream with the given handler.
 */
public class SaxXmlParserWrapper {

	/**
	 * Namespace-aware, so handlers receive localName. Parser, XML and I/O errors, and a handler's
	 * NumberFormatException (a value that is no number), come out as ConfigParserException.
	 */
	public static void parse(InputStream input, DefaultHandler handler) throws ConfigParserException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Without this the parser may report elements through qName only and leave localName
			// empty.
			factory.setNamespaceAware(true);
			// Runs synchronously: every handler callback has happened by the time this returns.
			factory.newSAXParser().parse(input, handler);
		} catch (ParserConfigurationException e) {
			throw new ConfigParserException(e);
		} catch (SAXException e) {
			throw new ConfigParserException(e);
		} catch (IOException e) {
			throw new ConfigParserException(e);
		} catch (NumberFormatException e) {
			// Handlers that turn text into numbers can let this exception escape; catching it here
			// makes a bad value the same parse failure as malformed XML.
			throw new ConfigParserException(e);
		}
	}

	/**
	 * Carries the original exception as its cause.
	 */
	public static class ConfigParserException extends Exception {
		
		private static final long serialVersionUID = 1L;

		public ConfigParserException(Throwable cause) {
			super(cause);
		}
	}
}
