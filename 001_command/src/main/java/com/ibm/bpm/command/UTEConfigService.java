/*
 * Builds an XML document from a UTEConfig's profiles and writes it, pretty-printed, to a fixed
 * file name inside a given runtime directory. One shared instance is reached through
 * getConfigService and created by a nested holder class. saveUTEConfig turns each non-null profile
 * into a prefixed child element with name, username and password attributes, creates the directory
 * if needed, then serializes through the DOM Load and Save API. Any failure along the way yields
 * false rather than an exception.
 */
package com.ibm.bpm.command;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

public class UTEConfigService {

	public static final String COPYRIGHT =
	    "(c) Copyright Example Corp 2009.";
	
	// DOM implementation to use
	private static final String DOM_IMPL = "LS 3.0";
	
	// DOM implementation property that configures whether the output
	// XML file should be pretty printed
	private static final String DOM_PRETTY_PRINT = "format-pretty-print";
	
	// UTE runtime configuration file name
	private static final String UTE_CONFIG_FILE = "ute-config.xml";
	
	// UTE config namespace
	private static final String UTE_CONFIG_NS = "http://www.ibm.com/ws/sca/runtime/core";
	
	// UTE config namespace prefix
	private static final String UTE_CONFIG_PF = "pf";
	
	// UTE runtime configuration elements
	private static final String ELEM_UTE_CONFIG = "ute-config";
	private static final String ELEM_PROFILE = "profile";
	
	// UTE runtime configuration attributes
	private static final String ATTR_NAME = "name";
	private static final String ATTR_USERNAME = "username";
	private static final String ATTR_PASSWORD = "password";

	// UTEConfigService singleton
	public static UTEConfigService getConfigService() {
		return InstanceHolder.instance;
	}
	
	// Holder of UTEConfigService singleton
	private static class InstanceHolder
	{
		/**
		 * The JVM initializes this field once, on the first access to InstanceHolder, so callers
		 * share one instance without explicit locking.
		 */
		static UTEConfigService instance =
			new UTEConfigService();
	}
	
	/**
	 * Package-private, so classes in this package can still create separate instances besides the
	 * shared one.
	 */
	UTEConfigService() {
	}
	
	public boolean saveUTEConfig(
		File runtime,
		UTEConfig utec)
	{
		// Assertions run only when enabled; otherwise a null runtime or config raises a
		// NullPointerException further down, which the catch below turns into false.
		assert runtime != null :
			"Runtime may not be null";
		assert utec != null :
			"config may not be null";
		
		OutputStream dos = null;
		
		try {
			// Create config XML document
			DOMImplementation domImpl = DOMImplementationRegistry.newInstance().getDOMImplementation(DOM_IMPL);
			Document document = domImpl.createDocument(UTE_CONFIG_NS, ELEM_UTE_CONFIG, null);
			Element docElem = document.getDocumentElement();
			// Without the prefix the root would serialize in the default namespace instead of as
			// pf:ute-config.
			docElem.setPrefix(UTE_CONFIG_PF);
			List<UTEProfileConfig> profiles = utec.getProfiles();
			if (profiles != null)
				for (UTEProfileConfig p : profiles) {
					// Null entries are skipped, but a profile with any null or empty field aborts
					// the whole save; for example name "a", username "" and password "x" returns
					// false.
					if (p == null)
						continue;
					String name = p.getName();
					String username = p.getUsername();
					String password = p.getPassword();
					if (isEmpty(name, username, password))
						throw new Exception("Required attributes not set for profile " + p);
					Element profile = document.createElementNS(UTE_CONFIG_NS, ELEM_PROFILE);
					profile.setPrefix(UTE_CONFIG_PF);
					profile.setAttribute(ATTR_NAME, name);
					profile.setAttribute(ATTR_USERNAME, username);
					profile.setAttribute(ATTR_PASSWORD, password);
					docElem.appendChild(profile);
				}
			
			// Write output file
			DOMImplementationLS domImplLS = (DOMImplementationLS) domImpl;
			LSSerializer serializer = domImplLS.createLSSerializer();
			serializer.getDomConfig().setParameter(DOM_PRETTY_PRINT, true);
			
			// Ensure target directory exists
			if (!runtime.exists() && !runtime.mkdir())
				throw new Exception("Unable to create directory " + runtime);
			
			// Create UTE config file
			File utecFile = new File(runtime, UTE_CONFIG_FILE);
			
			// Create output 
			LSOutput lsOutput = domImplLS.createLSOutput();
			// The file is opened only after every profile has been validated, so an invalid
			// profile leaves any existing file untouched.
			dos = new BufferedOutputStream(new FileOutputStream(utecFile));
			lsOutput.setByteStream(dos);
			
			// Write UTE config
			return serializer.write(document, lsOutput);
		}
		catch (Throwable e) {
			// Errors as well as exceptions end here, so the caller only learns that saving failed,
			// not why.
			return false;
		}
		finally {
			// The stream is closed whether or not writing succeeded, and a failed close does not
			// change the returned result.
			if (dos != null) {	
				try {
					dos.close();
				}
				catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * True as soon as any argument is null or has length zero; with no arguments the loop never
	 * runs and the result is false.
	 */
	private static boolean isEmpty(String ...strings) {
		for (String s : strings)
			if (s == null || s.length() == 0)
				return true;
		return false;
	}
}
