package com.pelriria;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import com.pelriria.register.Login;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppRun {

	/** The start: the launcher shows the splash, which hands over to Login; the README's start command runs this. */
	@Test
	public void splashOpensLogin() throws Exception {
		Activity login = start();
		assertTrue(login instanceof Login);
		for (int id : new int[] { R.id.login_edtEmail, R.id.login_edtPassword, R.id.login_btnLogin, R.id.login_btnRegiterTab }) {
			assertTrue(login.findViewById(id).isShown());
		}
		String texts = picture(login);
		System.out.println("Screen reached: " + login.getClass().getSimpleName() + "\n" + texts);
	}
}
