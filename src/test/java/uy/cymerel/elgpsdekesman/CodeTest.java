/*
 * Runs the code screen under Robolectric against the local HTTP server that Host.start returns.
 * submit types a code and captures the screen it opens. answer swaps in a fixed JSON reply for the
 * register path and records the posted body. Each test starts from a fresh User whose current
 * account and IMEI are read by HasActiveAccount, so the stored login can be compared with them.
 */
package uy.cymerel.elgpsdekesman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uy.cymerel.entities.Config;
import uy.cymerel.entities.MoonSystem;
import uy.cymerel.entities.User;

@RunWith(RobolectricTestRunner.class)
public class CodeTest {
	private HttpServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = Host.start();
		MoonSystem.user = new User();
		// The result is ignored; the call fills in the user's current email and IMEI, which the
		// accepted-code test expects to find in the request.
		MoonSystem.HasActiveAccount(app);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Types the code, continues, and returns the screen the answer opens. */
	private Intent submit(String code) throws Exception {
		CodeActivity activity = Robolectric.buildActivity(CodeActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.code)).setText(code);
		activity.continueOnClick(null);
		// peek leaves the started intent in place so getNextStartedActivity can still take it; the
		// wait covers a reply that arrives after continueOnClick returns.
		Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aRefusedCodeShowsItsMessageAndLeadsBackToTheCodeScreen() throws Exception {
		// No answer is installed here, so the reply is the one Host.start serves for the register
		// path.
		Intent error = submit("ABC123");

		ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
		assertEquals("ESE CÓDIGO ES INCORRECTO. INTENTE NUEVAMENTE.",
				((TextView) screen.findViewById(R.id.errorMessage)).getText().toString());
		assertFalse(Config.getLogged(app));
		screen.retryOnClick(null);
		assertEquals(CodeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	private String posted;

	private void answer(String json) {
		// HttpServer rejects a second context on the same path, so the old one is removed first;
		// removing needs one to exist, which Host.start provides.
		server.removeContext("/index.php/codes/register");
		server.createContext("/index.php/codes/register", exchange -> {
			posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = json.getBytes(StandardCharsets.UTF_8);
			// The content length is the UTF-8 byte count, which differs from json.length() once
			// non-ASCII text is sent.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
	}

	@Test
	public void anAcceptedCodeStoresTheLoginAndOpensTheNotice() throws Exception {
		answer("{\"status\":\"ok\"}");
		assertEquals(NoticeActivity.class.getName(), submit("ABC123").getComponent().getClassName());
		// The form body percent-encodes the at sign as %40, and the IMEI is the one
		// HasActiveAccount read in setUp.
		assertEquals("code=ABC123&email=conductor%40gmail.com&imei=" + Host.IMEI, posted);
		assertTrue(Config.getLogged(app));
		assertEquals(Host.EMAIL, Config.getAccount(app));
		assertEquals(Host.IMEI, Config.getImei(app));
		// Once saved, the stored account and IMEI equal the current ones, so the device now counts
		// as logged in.
		assertTrue(MoonSystem.HasActiveAccount(app));
	}

	@Test
	public void eachRefusalAndFailureHasItsMessage() throws Exception {
		String[][] cases = {
				{ "{\"status\":\"imeiError\"}", "ESE CÓDIGO YA HA SIDO UTILIZADO POR OTRO DISPOSITIVO. INGRESE DESDE EL DISPOSITIVO CORRECTO O INGRESE UN NUEVO CÓDIGO." },
				{ "{\"status\":\"emailError\"}", "ESE CÓDIGO YA HA SIDO UTILIZADO POR OTRA CUENTA. INGRESE DESDE LA CUENTA CORRECTA O INGRESE UN NUEVO CÓDIGO." },
				{ "{\"status\":\"usedCodeError\"}", "ESE CÓDIGO YA HA SIDO UTILIZADO. INGRESE UN NUEVO CÓDIGO." },
				{ "{}", "OCURRIÓ UN ERROR INESPERADO. INTENTE NUEVAMENTE." },
				{ "not json", "OCURRIÓ UN ERROR INESPERADO. INTENTE NUEVAMENTE." } };
		for (String[] c : cases) {
			answer(c[0]);
			// The raw reply is the assertion message, so a failure names its case; an empty object
			// and text that is not JSON both end in the generic message.
			assertEquals(c[0], c[1], submit("X").getStringExtra("ERROR_MESSAGE"));
		}
		// None of the five replies may set the logged flag.
		assertFalse(Config.getLogged(app));
	}

	@Test
	public void theNoticeLeadsToTheDestinationMap() {
		NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		notice.continueOnClick(null);
		assertEquals(DestinationMapActivity.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
	}
}
