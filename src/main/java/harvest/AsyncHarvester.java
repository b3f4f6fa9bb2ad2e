/*
 * Runs one HarvestPetition off the main thread. The background step builds a Harvester and picks
 * the GET or POST request from the petition's method. The resulting HarvestResult then goes to an
 * optional listener on completion.
 */
package harvest;

import android.os.AsyncTask;

/**
 * AsyncTask que lanza la petición por HTTP.
 */
public class AsyncHarvester extends AsyncTask<Void, Void, HarvestResult> {


    public interface OnHarvestFinishedListener {
        void onHarvestFinished(HarvestResult result);
    }

    private HarvestPetition petition;
    private OnHarvestFinishedListener onHarvestFinishedListener;

    public AsyncHarvester(HarvestPetition petition) {
        this.petition = petition;
    }

    @Override
    protected HarvestResult doInBackground(Void... params) {
        // Stays null when the method is neither GET nor POST, so the listener then receives null.
        HarvestResult result=null;
        Harvester harvester = new Harvester(petition);
        if (petition.getMethod() == HarvestPetition.HttpMethod.GET) {
            result=harvester.executeGetRequest();
        } else if (petition.getMethod() == HarvestPetition.HttpMethod.POST) {
            result=harvester.executePostRequest();
        }
        return result;
    }

    /**
     * Set this before the task finishes, since the listener is only read when the result is
     * delivered.
     */
    public void setOnHarvestFinishedListener(OnHarvestFinishedListener onHarvestFinishedListener) {
        this.onHarvestFinishedListener = onHarvestFinishedListener;
    }

    @Override
    protected void onPostExecute(HarvestResult result) {
        if (onHarvestFinishedListener != null) {
            onHarvestFinishedListener.onHarvestFinished(result);
        }
    }
}
