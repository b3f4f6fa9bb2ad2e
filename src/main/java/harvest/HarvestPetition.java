/*
 * Describes one HTTP request as immutable data for Harvester to send. The two public constructors
 * fix the method, so a GET never carries a body or content type and a POST always carries both as
 * given.
 */
package harvest;

/**
 * Petición HTTP que lanza un Harvester: dirección, método y, para POST, cuerpo y tipo de contenido.
 */
public class HarvestPetition {

    public enum HttpMethod {
        GET, POST
    }

    private final String url;
    private final HttpMethod method;
    private final String body;
    private final String contentType;

    /**
     * Petición GET.
     */
    public HarvestPetition(String url) {
        this(url, HttpMethod.GET, null, null);
    }

    /**
     * Petición POST con el cuerpo dado.
     */
    public HarvestPetition(String url, String body, String contentType) {
        this(url, HttpMethod.POST, body, contentType);
    }

    /**
     * Every instance is built here, and the final fields keep a petition unchanged after it is
     * built.
     */
    private HarvestPetition(String url, HttpMethod method, String body, String contentType) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.contentType = contentType;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }
}
