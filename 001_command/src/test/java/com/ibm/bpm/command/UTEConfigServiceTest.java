/*
 * Checks UTEConfigService.saveUTEConfig through its shared instance. A two-profile config must
 * come out as ute-config.xml in the given folder, with a namespaced pf:ute-config root and one
 * pf:profile element per profile carrying the name, username and password attributes. A profile
 * whose username is empty must make the save answer false.
 */
package com.ibm.bpm.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UTEConfigServiceTest {

	/**
	 * Namespace the root and profile elements must carry; the profiles are looked up by this URI,
	 * not by prefix.
	 */
	private static final String NS = "http://www.ibm.com/ws/sca/runtime/core";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savesOneProfileElementPerProfile() throws Exception {
		// The runtime folder does not exist yet, so this test passes only if the save creates it.
		File dir = new File(tmp.getRoot(), "runtime");
		UTEConfig config = new UTEConfig(Arrays.asList(
			new UTEProfileConfig("p1", "admin", "secret"),
			new UTEProfileConfig("p2", "user2", "pw2")));

		assertTrue(UTEConfigService.getConfigService().saveUTEConfig(dir, config));

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness getNamespaceURI returns null and getElementsByTagNameNS
		// finds nothing, so both checks below depend on this call.
		factory.setNamespaceAware(true);
		Element root = factory.newDocumentBuilder().parse(new File(dir, "ute-config.xml")).getDocumentElement();
		assertEquals(NS, root.getNamespaceURI());
		// getTagName returns the qualified name, so this also pins the prefix to pf.
		assertEquals("pf:ute-config", root.getTagName());
		NodeList profiles = root.getElementsByTagNameNS(NS, "profile");
		assertEquals(2, profiles.getLength());
		// Elements come back in document order, so this requires profiles to be written in list
		// order.
		String[][] expected = { { "p1", "admin", "secret" }, { "p2", "user2", "pw2" } };
		for (int i = 0; i < expected.length; i++) {
			Element p = (Element) profiles.item(i);
			assertEquals("pf:profile", p.getTagName());
			assertEquals(expected[i][0], p.getAttribute("name"));
			assertEquals(expected[i][1], p.getAttribute("username"));
			assertEquals(expected[i][2], p.getAttribute("password"));
		}
	}

	@Test
	public void refusesAProfileWithoutUsername() {
		// An empty username counts as missing; the save reports false instead of throwing.
		UTEConfig config = new UTEConfig(Arrays.asList(new UTEProfileConfig("p1", "", "secret")));

		assertFalse(UTEConfigService.getConfigService().saveUTEConfig(tmp.getRoot(), config));
	}
}
