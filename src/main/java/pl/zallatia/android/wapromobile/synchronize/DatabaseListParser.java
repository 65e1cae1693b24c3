/*
 * Turns the synchronization service's XML reply into a list of SynchronizationServerInfo entries,
 * or into a user-facing error text. parse() drives the work: it reads the first node, walks
 * "system" elements and their "synch" host elements through the private parse methods, then
 * optionally appends a fixed sandbox entry. The results are kept in _errorMessage and _serverList
 * and read through the getters after parse(). parse() never resets either field, so a reused
 * instance keeps an earlier message and appends to an earlier list.
 */
package pl.zallatia.android.wapromobile.synchronize;

import ZallaTia.Common.Logger;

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

public class DatabaseListParser 
{
	private static final String SystemNode = "system";
	private static final String TouchNode = "touch";
	private static final String HostNode = "synch";
	private static final String ErrorAttribute = "error";
	
	private static final String InternalErrorErrorText = "Błąd wewnętrzny.";
	private static final String UserNotFoundErrorText = "Nie znaleziono użytkownika.";
	private static final String AccountLockedErrorText = "Konto zablokowane.";
	private static final String AccountDisabledErrorText = "Konto wyłączone.";
	private static final String IncorrectPasswordErrorText = "Błędne hasło.";
	private static final String EmptyServerListErrorText = "Pusta lista baz danych.";
	private static final String ParseErrorText = "Błąd podczas przetwarzania danych.";
	private static final String IllegalSerialNumberText = "Błędny numer seryjny.";
	private static final String OtherErrorText = "Inny błąd.";
	
	private static final LanguageType DefaultLanguage = LanguageType.English;
	
	private String _errorMessage;
	public String getErrorMessage() {
		return _errorMessage;
	}

	public List<SynchronizationServerInfo> getServerList() {
		return _serverList;
	}

	private List<SynchronizationServerInfo> _serverList;
	
	public void parse(String content, boolean addSandPit) throws Exception
	{
		try
		{
			// With null content nothing is parsed, yet the sandbox entry can still be added, so
			// _serverList stays null only when addSandPit is false.
			if (content != null)
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// the server list needs no DTDs or external entities
				try
				{
					// If the parser rejects this feature, the fallback only stops entity
					// references from being expanded.
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				}
				catch (ParserConfigurationException e)
				{
					factory.setExpandEntityReferences(false);
				}
				DocumentBuilder docBuilder = factory.newDocumentBuilder();
				InputSource is = new InputSource(new StringReader(content));			
				Document contentDocument = docBuilder.parse(is);
				if (contentDocument != null)
				{
					// Only the first child is examined, so a leading comment or processing
					// instruction means no "touch" match, and _serverList is left untouched.
					Node topNode = contentDocument.getFirstChild();
					processTouchNode(topNode);		
				}
			}
			// add SandPit
			addSandPit(addSandPit);
			// A null list (no "touch" root found) gets no message here. An empty list can only
			// happen when addSandPit is false, because the sandbox entry is always appended.
			if (_serverList != null)
			{
				if (_serverList.size() == 0)
				{
					_errorMessage = getErrorTranslation("EmptyServerList");
				}			
			}
		}
		catch (Exception e)
		{
			// Any failure, such as a malformed document or a non-numeric id or port, replaces the
			// message with the generic parse text and is rethrown to the caller.
			_errorMessage = ParseErrorText;
			throw e;
		}
	}

	private void processTouchNode(Node node)
	{		
		if (node.getNodeName().equals(TouchNode))
		{
			if (node instanceof  Element)
			{			
				Element touchNode = (Element)node;
				String error = null;
				// An error attribute that is present but empty still counts as an error and maps
				// to the generic "other" text.
				if (touchNode.hasAttribute(ErrorAttribute))
				{
					error = touchNode.getAttribute(ErrorAttribute);
				}
				if (error != null)
					_errorMessage = getErrorTranslation(error);
				else
				{
					List<SynchronizationServerInfo> systemList = new ArrayList<SynchronizationServerInfo>();
					// getElementsByTagName matches "system" elements at any depth under the root,
					// not only direct children.
					NodeList systemNodeList = touchNode.getElementsByTagName(SystemNode); 
					int cnt = systemNodeList.getLength();
					for(int i = 0; i < cnt; i++)
					{
						SynchronizationServerInfo szi = parseSystemNode(systemNodeList.item(i));
						// Systems with no "synch" hosts are dropped, so every listed server has at
						// least one host.
						if (szi.getHostsList().size() > 0)
						{
							systemList.add(szi);
						}
					}
					_serverList = systemList;
				}
			}
		}
		
	}
	
	private SynchronizationServerHost parseHostNode(Node node)
	{
		SynchronizationServerHost serverHost = null;
		if (node instanceof Element)
		{
			serverHost = new SynchronizationServerHost();			
			Element hostNode = (Element)node;
			String hostName = hostNode.getAttribute("host");
			String hostIP = hostNode.getAttribute("ip");
			// getAttribute returns an empty string for a missing attribute, so a host without
			// "port" makes parseInt throw and fails the whole parse.
			String port = hostNode.getAttribute("port");
			Integer iPort = Integer.parseInt(port);		
			serverHost.setHost(hostName);
			serverHost.setIp(hostIP);
			serverHost.setPort(iPort);
		}
		return serverHost;
	}
	
	private SynchronizationServerInfo parseSystemNode(Node node)
	{
		SynchronizationServerInfo info = null;		
		if (node instanceof Element)
		{
			info = new SynchronizationServerInfo();
			Element element = (Element)node;
						
			// The warning is only logged at debug level and never reaches the user.
			if (element.hasAttribute("warning"))
			{
				String warning = element.getAttribute("warning");
				Logger.logMessage(Logger.LogType.Debug, warning);
			}
						
			String id = element.getAttribute("id");
			String name = element.getAttribute("name");
			String userLang = element.getAttribute("userLang");
			String version = element.getAttribute("version");
			String superUser = element.getAttribute("isSuperuser");			
			// Only the exact value "1" marks a superuser; "true", "0" or a missing attribute all
			// give false.
			boolean isSuperUser = superUser.length() > 0 && superUser.compareTo("1") == 0;
			
			info.setIsSuperUser(isSuperUser);
			info.setName(name);			
			
			info.setId(Integer.parseInt(id));
			
			LanguageType langType = DefaultLanguage;
			// An empty or "?" language keeps English. A code with no enum match, such as "7",
			// makes getType return null, and that null is stored.
			if (userLang.length() > 0 && !userLang.equals("?"))
			{
				langType = LanguageType.getType(Integer.parseInt(userLang));
			}
			info.setLanguageType(langType);
			info.setVersion(version);
			
			List<SynchronizationServerHost> serverHostsList = new ArrayList<SynchronizationServerHost>();
			
			NodeList synchNodeList = element.getElementsByTagName(HostNode);
			int cnt = synchNodeList.getLength();
			for(int i = 0; i < cnt; i++)
			{
				SynchronizationServerHost host = parseHostNode(synchNodeList.item(i));
				serverHostsList.add(host);
			}
			
			info.setHostsList(serverHostsList);
		
		}
		return info;		
	}
	
	/**
	 * The sandbox entry is appended last with id -1, one host and a port but no ip or version,
	 * creating the list if parsing produced none.
	 */
	private void addSandPit(Boolean addSandPit)
	{
		if (addSandPit)
		{
			SynchronizationServerInfo info = new SynchronizationServerInfo();
			info.setId(-1);
			info.setName("SandPit");
			info.setIsSuperUser(false);
			info.setLanguageType(DefaultLanguage);
			SynchronizationServerHost hi = new SynchronizationServerHost();
			hi.setHost("sync.sandpit.example");
			hi.setPort(50010);
			List<SynchronizationServerHost> hl = new ArrayList<SynchronizationServerHost>();
			hl.add(hi);
			info.setHostsList(hl);
			
			if (_serverList == null)
			{
				_serverList = new ArrayList<SynchronizationServerInfo>();
			}
			_serverList.add(info);
		}
	}
	
	/**
	 * Matching is exact and case-sensitive; for example "AccountLocked" gives the locked-account
	 * text, while "accountlocked" or any unknown code falls through to the "other" text.
	 */
	private String getErrorTranslation(String error)
	{
		String result;
		
		if (error.equals("InternalError"))
		{
			result = InternalErrorErrorText;			
		}
		else if (error.equals("UserNotFound"))
		{
			result = UserNotFoundErrorText;
		}
		else if (error.equals("AccountLocked"))
		{
			result = AccountLockedErrorText;
		}
		else if (error.equals("AccountDisabled"))
		{
			result = AccountDisabledErrorText;
		}
		else if (error.equals("IncorrectPassword"))
		{
			result = IncorrectPasswordErrorText;
		}
		else if (error.equals("EmptyServerList"))
		{
			result = EmptyServerListErrorText;
		}	
		else if (error.equals("ParseError"))
		{
			result = ParseErrorText;
		}	
		else if (error.equals("IllegalSerialNumber"))
		{
			result = IllegalSerialNumberText;
		}	
		else
		{
			result = OtherErrorText;
		}
		
		return result;
	}
	
}
