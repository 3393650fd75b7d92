// Stands in for the app's server: one endpoint under /produce.client/; the returned object is written as JSON.
package apistub;

public interface Endpoint {
	Object handle(Req r) throws Exception;
}
