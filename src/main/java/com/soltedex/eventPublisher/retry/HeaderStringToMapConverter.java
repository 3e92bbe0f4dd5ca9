/*
 * Converts message headers between JSON text and a map of string to string, in both directions,
 * with one shared Jackson ObjectMapper. Neither method throws on bad input: each logs the failure
 * and returns null, so callers must check for null.
 */
package com.soltedex.eventPublisher.retry;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeaderStringToMapConverter {

	private static ObjectMapper mapper = new ObjectMapper();
	final static Logger logger = LoggerFactory.getLogger(HeaderStringToMapConverter.class);

	public static Map<String, String> convertToMap(String headersAsString) {
		
		ByteArrayInputStream headersAsBytes = null;
		try {
			// UTF-8 is a charset every Java platform must support, so the catch below does not run
			// in practice; a null argument throws NullPointerException here.
			headersAsBytes = new ByteArrayInputStream(headersAsString.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {	
			return null;
		}
		
		// The anonymous subclass keeps the generic type so Jackson builds a HashMap<String,
		// String>; for example, {"a":"1"} yields a map with key a and value 1.
		TypeReference<HashMap<String, String>> typeRef = new TypeReference<HashMap<String, String>>() { };
		
		try {
			return mapper.readValue(headersAsBytes, typeRef);
		} catch (JsonParseException e) {
			logger.error("Could not convert the header string to a map.");
		} catch (JsonMappingException e) {
			logger.error("Could not convert the header string to a map.");
		} catch (IOException e) {
			logger.error("Could not convert the header string to a map.");
		}
		
		return null;
	}
	
	public static String convertFromMap (Map<String, String> headersAsMap) {

		try {
			return mapper.writeValueAsString(headersAsMap);
		} catch (JsonGenerationException e) {
			logger.error("Could not convert the header map to a string.");
		} catch (JsonMappingException e) {
			logger.error("Could not convert the header map to a string.");
		} catch (IOException e) {
			logger.error("Could not convert the header map to a string.");
		}
		
		return null;

	}
	
	
}
