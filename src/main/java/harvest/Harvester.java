/*
 * Sends a HarvestPetition synchronously, with a new Apache HttpClient for each call, and wraps the
 * answer in a HarvestResult. Both public methods build their request and then share execute(),
 * which turns any exception into status 0 with a null body. Callers therefore check isSuccess
 * rather than catch. It blocks, so callers run it off the main thread.
 */
package harvest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Lanza una HarvestPetition por HTTP y devuelve su HarvestResult.
 */
public class Harvester {

    private final HarvestPetition petition;

    public Harvester(HarvestPetition petition) {
        this.petition = petition;
    }

    public HarvestResult executeGetRequest() {
        return execute(new HttpGet(petition.getUrl()));
    }

    public HarvestResult executePostRequest() {
        HttpPost post = new HttpPost(petition.getUrl());
        // The body is encoded as UTF-8 and labelled with the petition's content type.
        StringEntity entity = new StringEntity(petition.getBody(), "UTF-8");
        entity.setContentType(petition.getContentType());
        post.setEntity(entity);
        return execute(post);
    }

    private HarvestResult execute(HttpUriRequest request) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(request);
            // The body is read into a string before the finally block shuts down the connection
            // manager, which would otherwise cut off the stream.
            return new HarvestResult(response.getStatusLine().getStatusCode(), EntityUtils.toString(response.getEntity(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return new HarvestResult(0, null);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
