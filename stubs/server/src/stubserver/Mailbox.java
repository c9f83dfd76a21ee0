package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;

/**
 * Part of the stand-in web service (stubs/server): the mail the service sends. Mail is a host
 * service; here each message is appended as plain text to the mailbox file (system property
 * stub.mailbox, default target/mailbox.txt):
 *
 * <pre>
 * To: someone@example.com
 * Subject: ...
 * Date: 2024-05-06T10:00:00
 *
 * body lines, the value on its own labelled line, e.g.
 * Code: 123456
 * Password: abc123
 * ==========
 * </pre>
 */
public final class Mailbox {

	private static final String END = "==========";

	private Mailbox() {
	}

	public static Path file() {
		return Paths.get(System.getProperty("stub.mailbox", "target/mailbox.txt"));
	}

	public static synchronized void send(String to, String subject, String body) {
		String msg = "To: " + to + "\nSubject: " + subject + "\nDate: " + LocalDateTime.now().withNano(0) + "\n\n"
				+ body + "\n" + END + "\n";
		try {
			Path f = file();
			if (f.toAbsolutePath().getParent() != null) {
				Files.createDirectories(f.toAbsolutePath().getParent());
			}
			Files.write(f, msg.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The last message in the mailbox file to that address (whole text), or null. */
	public static synchronized String lastMailTo(String email) {
		Path f = file();
		if (!Files.exists(f)) {
			return null;
		}
		String text;
		try {
			text = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		String last = null;
		for (String msg : text.split("\n" + END + "\n")) {
			String m = msg.startsWith("\n") ? msg.substring(1) : msg;
			if (m.startsWith("To: ") && m.substring(4, m.indexOf('\n')).trim().equalsIgnoreCase(email.trim())) {
				last = m;
			}
		}
		return last;
	}

	/** The value of the line "label: value" in the last message to that address, or null. */
	public static String lastValue(String email, String label) {
		String m = lastMailTo(email);
		if (m == null) {
			return null;
		}
		for (String line : m.split("\n")) {
			if (line.startsWith(label + ": ")) {
				return line.substring(label.length() + 2).trim();
			}
		}
		return null;
	}
}
