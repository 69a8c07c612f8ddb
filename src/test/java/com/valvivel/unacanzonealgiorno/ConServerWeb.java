package com.valvivel.unacanzonealgiorno;

import org.junit.After;
import org.junit.Before;

import stubs.ServerWeb;

/** Tests that go through the stand-in web server: a clean app state and the server up around each test. */
public abstract class ConServerWeb {

	protected ServerWeb server;

	@Before
	public void avviaServer() throws Exception {
		Aiuto.azzera();
		server = Avvio.prepara();
	}

	@After
	public void fermaServer() throws Exception {
		server.ferma();
	}
}
