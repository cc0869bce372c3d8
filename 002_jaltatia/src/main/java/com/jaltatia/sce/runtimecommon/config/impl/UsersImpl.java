package com.jaltatia.sce.runtimecommon.config.impl;

import com.jaltatia.ade.common.utils.crypto.Crypto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class represents all the valid users that can logon to the runtime
 *
 */
public class UsersImpl implements IConfigSerialize {
	
	private static String USERS="users";
	private static String USER="user";
	private static String NAME="name";
	private static String PASSWORD="password";

	/**
	 * Maps user name to the stored encrypted password string; a name added twice keeps only the
	 * last password.
	 */
	private HashMap<String, String> users = new HashMap<String,String>();
	
	/**
	 * Return a list of all users configured for this runtime
	 * @return the user names, sorted
	 */
	public String[] getUsers() {
		ArrayList<String> list = new ArrayList<String>();
		list.addAll(users.keySet());
		Collections.sort(list);
		return list.toArray(new String[0]);
	}

	/**
	 * Add a new user to this runtime
	 * @param name
	 * @param passwordNonEnc this should NOT be encrypted, this class will encrypt them appropriately
	 * @throws Exception
	 */
	public void add(String name, String passwordNonEnc) throws Exception {
		// Uses the platform default charset both for the password bytes and for the String made
		// from the encrypted bytes, so stored values depend on it.
		byte[] pwd = Crypto.encrypt(passwordNonEnc.getBytes());
		users.put(name, new String(pwd));		
	}
	
	/**
	 * Change the password for a given user
	 * @param name
	 * @param newPwdNonEnc - helper methods will encrypt as needed
	 * @param oldPwdNonEnc - helper methods will encrypt as needed
	 * @return - false if the old password was not correct
	 * @throws Exception
	 */
	public boolean changePassword(String name, String newPwdNonEnc, String oldPwdNonEnc) throws Exception {
		// The old password must match before the entry is replaced; an unknown user returns false.
		if (validate(name, oldPwdNonEnc)) {
			remove(name);
			add(name, newPwdNonEnc);
			return true;
		}
		return false;
	}

	/**
	 * Remove a user from the runtime
	 * @param name
	 */
	public void remove(String name) {
		users.remove(name);
	}
	
	/**
	 * Validate that this user exists and the password matches
	 * @param name
	 * @param passwordNonEnc
	 * @return true if the user exists and the password is correct
	 * @throws Exception
	 */
	public boolean validate(String name, String passwordNonEnc) throws Exception {
		String storedPwd = users.get(name);
		if (storedPwd != null) {
			// Validation re-encrypts the given password and compares strings, which relies on
			// Crypto.encrypt giving the same output for the same input.
			byte[] pwd = Crypto.encrypt(passwordNonEnc.getBytes());
			String newPwd = new String(pwd);
			if (storedPwd.equals(newPwd)) {
				return true;
			}
			else return false;		
		}
		return false;
	}
	
	/**
	 * @see IConfigSerialize
	 */
	public void fromXML(Document doc) {
		try {
			NodeList itemList = doc.getElementsByTagName(USERS);
	        // Only the first users element is read; if none exists the cast yields null, the next
	        // call throws, and the exception is only printed.
	        Element usersElement = (Element)itemList.item(0);
	        NodeList userList = usersElement.getElementsByTagName(USER);
	        
	        for (int i=0;i<userList.getLength();i++) {
	        	Element child = (Element)userList.item(i);
	        	// Passwords are loaded as already-encrypted strings and are not encrypted again;
	        	// existing users with the same name are overwritten, not cleared.
	        	users.put(child.getAttribute(NAME), child.getAttribute(PASSWORD));
	        }
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @see IConfigSerialize
	 */
	public void toXML(Document doc) {
		Element attach = ApplicationConfigurationImpl.getAttachmentElement(doc);
		Element usersElement = doc.createElement(USERS);
		attach.appendChild(usersElement);
		
		// HashMap order is unspecified, so the user elements are written in no fixed order.
		for (String name : users.keySet()) {
			String pwdEnc = users.get(name);
			Element child = doc.createElement(USER);
			usersElement.appendChild(child);
			child.setAttribute(NAME, name);
			child.setAttribute(PASSWORD, pwdEnc);
		}
	}	
}
