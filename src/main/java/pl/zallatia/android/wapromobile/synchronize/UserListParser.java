/*
 * Parses the XML reply the server sends for a login lookup into either a list of UserIdentity
 * objects or a readable error message. parse builds a DOM with DOCTYPE declarations disabled where
 * the parser supports it, then hands the first node to processTouchNode. That method either
 * translates the root's error attribute or passes its first child to process, which collects every
 * identity element into the user list. Results are read afterwards through getUserList and
 * getErrorMessage; parse never resets them, so values from earlier calls remain. Any exception
 * sets the generic parse message and is rethrown.
 */
package pl.zallatia.android.wapromobile.synchronize;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parser pobierający listę użytkowników zwróconą przez serwer.
 */
public class UserListParser {

	/** Nagłówek kodu błędu (dla obiektu touch). */
	private static final String ErrorAttribute = "error";
	/** Tag zawierający listę użytkowników. */
	private static final String IdentitiesNode = "availableIdentities";
	/** Tag pojedyńczego obiektu użytkownika. */
	private static final String IdentityNode = "identity";
	/** Nagłówek pełnego loginu użytkownika. */
	private static final String FullLoginAttribute = "fullLogin";
	/** Nagłówek imienia użytkownika. */
	private static final String FirstNameAttribute = "firstName";
	/** Nagłówek nazwiska użytkownika. */
	private static final String LastNameAttribute = "lastName";
	/** Główny tag obiektu Touch. */
	private static final String TouchNode = "touch";
	
	/** Lista znalezionych użytkowników. */
	private List<UserIdentity> _userList;
	/** Komunikat błędu. */
	private String _errorMessage;
	
	/**
	 * Polish user-facing messages picked by getErrorTranslation from the server's error codes;
	 * ParseErrorText is also set directly when parsing throws.
	 */
	private static final String AccountLockedErrorText = "Konto zablokowane.";
	private static final String AccountDisabledErrorText = "Konto wyłączone.";
	private static final String InternalErrorErrorText = "Błąd wewnętrzny.";
	private static final String UserNotFoundErrorText = "Nie znaleziono użytkownika.";
	private static final String IncorrectPasswordErrorText = "Błędne hasło.";
	private static final String EmptyUserListErrorText = "Pusta lista użytkowników.";
	private static final String ParseErrorText = "Błąd podczas przetwarzania danych.";
	private static final String OtherErrorText = "Inny błąd.";
	
	public String getErrorMessage() {
		return _errorMessage;
	}
	
	/**
	 * Pobiera listę znalezionych użytkowników.
	 * @return Lista znalezionych użytkowników.
	 */
	public List<UserIdentity> getUserList() {
		// Null when no identities element was processed, for example on an error reply or an
		// unexpected root; an empty list when that element had no identity entries.
		return _userList;
	}
	
	/**
	 * Parsuje dane z Touch. 
	 * @param data Dane do sparsowania.
	 */
	public void parse(String data) throws Exception {
		try {
			if (data != null) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// The feature is parser-specific, so a parser that rejects it just continues with
				// its own defaults.
				try {
					// Blokada deklaracji DOCTYPE (encje zewnętrzne)
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
					// Parser nie obsługuje tej funkcji
				}
				DocumentBuilder db = factory.newDocumentBuilder();
				StringReader stringReader = new StringReader(data);
				InputSource inputSource = new InputSource(stringReader);
				Document document = db.parse(inputSource);
				if (document != null) {
					// Only the document's first child is examined; a root not named touch leaves
					// both results unchanged.
					Node touchNode = document.getFirstChild();
					processTouchNode(touchNode);
				}
			}
			// A touch root wrapping an empty availableIdentities element still yields a non-null
			// empty list, and this turns that case into the empty-list message while keeping the
			// list.
			if(_userList != null && _userList.size() == 0)
				_errorMessage = this.getErrorTranslation("EmptyUserList");

		} 
		catch(Exception e)
		{
			// Overwrites any message set earlier in this call, so the caller sees the parse error
			// even if a server error was already translated.
			_errorMessage = ParseErrorText;
			throw e;
		}
	}

	private void processTouchNode(Node node) {
		if (node.getNodeName().equals(TouchNode)) {
			if (node instanceof Element) {
				Element touchElement = (Element) node;
				String error = null;
				// hasAttribute is checked first because getAttribute returns an empty string, not
				// null, for a missing attribute; an attribute that is present but empty still
				// counts as an error and maps to the other-error text.
				if (touchElement.hasAttribute(ErrorAttribute)) {
					error = touchElement.getAttribute(ErrorAttribute);
				}
				if (error != null) {
					// Wystąpił błąd.
					_errorMessage = getErrorTranslation(error);
				} else {
					// Spróbuj znaleźć listę użytkowników.
					Element identitiesElement = (Element) touchElement.getFirstChild();
					process(identitiesElement);
				}
			}
		}
	}

	private void process(Node node) {
		if (node.getNodeName().equals(IdentitiesNode)) {
			if (node instanceof Element) {
				Element identitiesElement = (Element) node;
				List<UserIdentity> users = new ArrayList<UserIdentity>();
				// getElementsByTagName matches identity elements at any depth below this element,
				// in document order, not only direct children.
				NodeList identities = identitiesElement.getElementsByTagName(IdentityNode);
				int identitiesCount = identities.getLength();
				for (int i = 0; i < identitiesCount; ++i) {
					Node identity = identities.item(i);
					UserIdentity user = parseUserIdentity(identity);
					users.add(user);
				}
				_userList = users;
			}
		}
	}

	private UserIdentity parseUserIdentity(Node identity) {
		UserIdentity user = null;
		String fullLogin;
		String firstName;
		String lastName;
		if (identity instanceof Element) {
			Element identityElement = (Element) identity;
			// Missing attributes come back as empty strings, so a UserIdentity is still built,
			// with blank fields.
			fullLogin = identityElement.getAttribute(FullLoginAttribute);
			firstName = identityElement.getAttribute(FirstNameAttribute);
			lastName = identityElement.getAttribute(LastNameAttribute);
			String login = stripUserLogin(fullLogin);
			user = new UserIdentity(login, firstName, lastName);
		}

		return user;
	}
	
	/**
	 * Cuts at the first '@', so "user@host" gives "user"; a login with no '@' is returned
	 * unchanged.
	 */
	private String stripUserLogin(String fullLogin) {
		int atIndex = fullLogin.indexOf('@');
		String login = fullLogin;
		if (atIndex != -1) {
			login = fullLogin.substring(0, atIndex);
		}
		return login;
	}
	
	/**
	 * Exact, case-sensitive match on the code; any unrecognised code, including an empty one,
	 * yields the generic other-error text.
	 */
	private String getErrorTranslation(String error) {
		if(error.equals("InternalError"))
			return InternalErrorErrorText;
		if(error.equals("UserNotFound"))
			return UserNotFoundErrorText;
		if(error.equals("AccountLocked"))
			return AccountLockedErrorText;
		if(error.equals("AccountDisabled"))
			return AccountDisabledErrorText;
		if(error.equals("IncorrectPassword"))
			return IncorrectPasswordErrorText;
		if(error.equals("EmptyUserList"))
			return EmptyUserListErrorText;
		if(error.equals("ParseError"))
			return ParseErrorText;
			
		return OtherErrorText;
	}
}
