/*
 * Source of a LiveData holder that carries CloudFileResult values to observers.
 */
package app.search.source;

import app.cloud.file.CloudFileResult;

import androidx.lifecycle.MutableLiveData;

/**
 * Provides the search results.
 */
public interface SearchResultSource {

  MutableLiveData<CloudFileResult> getResults();
}
