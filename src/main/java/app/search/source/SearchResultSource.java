package app.search.source;

import app.cloud.file.CloudFileResult;

import i.r.u;

/**
 * Provides the search results.
 */
public interface SearchResultSource {

  /**
   * Search outcomes reach callers as CloudFileResult values through the returned object.
   */
  u<CloudFileResult> getResults();
}
