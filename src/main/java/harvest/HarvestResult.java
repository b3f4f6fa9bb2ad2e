/*
 * Holds the outcome of one request as a status code and a body, and judges success from the code.
 */
package harvest;

/**
 * Respuesta de un Harvester: el código HTTP y el cuerpo. Sin respuesta, el código es 0 y el cuerpo null.
 */
public class HarvestResult {

    private final int statusCode;
    private final String response;

    public HarvestResult(int statusCode, String response) {
        this.statusCode = statusCode;
        this.response = response;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponse() {
        return response;
    }

    /**
     * Cierto para un código 2xx.
     */
    public boolean isSuccess() {
        // Example: 201 succeeds, 404 and 302 fail, and 0 from a failed connection fails too.
        return statusCode >= 200 && statusCode < 300;
    }
}
