package stubserver;

/**
 * Part of the stand-in web service (stubs/server): one web service script, e.g. "login.php".
 * It reads the request's parameters and returns the JSON text of its reply.
 */
public interface Endpoint {
	String handle(Request req) throws Exception;
}
