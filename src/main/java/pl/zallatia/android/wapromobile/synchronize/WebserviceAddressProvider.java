/*
 * Builds the request URLs sent to the login service, appending every parameter as a name=value
 * path segment after the fixed base address. Both public methods take the same path: the password
 * becomes a hex string, the user name is normalised and URL-encoded, and the pieces are
 * concatenated in a fixed order. createAddress adds the app name, version and device serial
 * number, while createSuperUserAddress puts the appusers data parameter first and ends with the
 * system id. Only the login is URL-encoded; version, serial number and system id are appended as
 * given.
 */
package pl.zallatia.android.wapromobile.synchronize;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URISyntaxException;
import java.net.URLEncoder;

/**
 * Klasa definiująca poprawny adres serwera.
 */
public class WebserviceAddressProvider {
	/** Adres usługi. */
	private static final String SERVER_URL = "https://touchinit.example/touchdata/";
	/** Username */
	private static final String PARAM_LOGIN = "login";
	/** Hasło w postaci szesnastkowej. */
	private static final String PARAM_PASS = "pass";
	/** Aplikacja. */
	private static final String PARAM_APP_NAME = "app";
	/** Nazwa aplikacji. */
	private static final String APP_NAME = "AndroidClient";
	/** Separator parametrów. */
	private static final String PARAM_SEPARATOR = "/";
	/** Separator wartości parametru. */
	private static final String PARAM_VALUE_SEPARATOR = "=";
	/** Wersja aplikacji. */
	private static final String PARAM_APP_VERSION = "ver";
	/** Nr seryjny androida. */
	private static final String PARAM_SERIAL_NUMBER = "serialNumber";
	/** Parametry metody. */
	private static final String PARAM_DATA = "data";
	/** Identyfikator systemu. */
	private static final String PARAM_SYSTEM_ID = "systemId";
	/** Nazwa metody.*/
	private static final String DATA_APPUSERS = "appusers";

	/**
	 * Result has the shape base + login=L/pass=P/app=AndroidClient/ver=V/serialNumber=S; a null
	 * version or serial is appended as the text "null".
	 */
	public static String createAddress(String userName, String password, String appVersion, String serialNumber)
			throws UnsupportedEncodingException, URISyntaxException {
		String convertedPassword = stringToHex(password);
		String appUserName = buildLogin(userName);
		return buildAddress(appUserName, convertedPassword, appVersion, serialNumber);
	}

	/**
	 * Same login and password handling as createAddress, but with the data and systemId parameters
	 * instead of version and serial; a null systemId is appended as "null".
	 */
	public static String createSuperUserAddress(String userName, String password, Integer systemId) throws UnsupportedEncodingException,
			URISyntaxException {
		String convertedPassword = stringToHex(password);
		String appUserName = buildLogin(userName);
		return buildSuperUserAddress(appUserName, convertedPassword, systemId);
	}

	private static String buildLogin(String userName) {
		String login = userName;
		String[] splited = userName.split("\\\\");
		if (splited.length == 2) {
			String domain = splited[0];
			if (domain.equals("abs")) {
				login = splited[1] + "@internal.example";
			} else if (domain.endsWith("asp")) {
				login = splited[1] + "@partner.example";
			} else {
				login = splited[1];
			}
		}
		// The one-argument encode uses the platform default charset; '@' becomes %40 and spaces
		// become '+'.
		return URLEncoder.encode(login);
	}

	/**
	 * The base address already ends with a slash, so the first parameter follows it directly and
	 * each later one is joined with '/'.
	 */
	private static String buildAddress(String login, String convertedPassword, String appVersion, String serialNumber) {
		StringBuilder address = new StringBuilder();
		address.append(SERVER_URL);
		address.append(PARAM_LOGIN).append(PARAM_VALUE_SEPARATOR).append(login);
		address.append(PARAM_SEPARATOR).append(PARAM_PASS).append(PARAM_VALUE_SEPARATOR).append(convertedPassword);
		address.append(PARAM_SEPARATOR).append(PARAM_APP_NAME).append(PARAM_VALUE_SEPARATOR).append(APP_NAME);
		address.append(PARAM_SEPARATOR).append(PARAM_APP_VERSION).append(PARAM_VALUE_SEPARATOR).append(appVersion);
		address.append(PARAM_SEPARATOR).append(PARAM_SERIAL_NUMBER).append(PARAM_VALUE_SEPARATOR).append(serialNumber);
		return address.toString();
	}

	private static String buildSuperUserAddress(String login, String convertedPassword, Integer systemId) {
		StringBuilder address = new StringBuilder();
		address.append(SERVER_URL);
		address.append(PARAM_DATA).append(PARAM_VALUE_SEPARATOR).append(DATA_APPUSERS);
		address.append(PARAM_SEPARATOR).append(PARAM_LOGIN).append(PARAM_VALUE_SEPARATOR).append(login);
		address.append(PARAM_SEPARATOR).append(PARAM_PASS).append(PARAM_VALUE_SEPARATOR).append(convertedPassword);
		address.append(PARAM_SEPARATOR).append(PARAM_APP_NAME).append(PARAM_VALUE_SEPARATOR).append(APP_NAME);
		address.append(PARAM_SEPARATOR).append(PARAM_SYSTEM_ID).append(PARAM_VALUE_SEPARATOR).append(systemId);
		return address.toString();
	}

	/**
	 * Reads the UTF-8 bytes as one big-endian number and prints it in base 16: "ab" is bytes 0x61
	 * 0x62, number 0x6162, result "6162". An empty password gives an empty string.
	 */
	private static String stringToHex(String string) throws UnsupportedEncodingException {
		String stringResult = "";
		if(string.length() > 0)
		{
			byte[] binaryRepresent = string.getBytes("UTF-8");
			BigInteger integer = new BigInteger(binaryRepresent);
			stringResult = integer.toString(16);
		}
		
		return stringResult;
	}
}
