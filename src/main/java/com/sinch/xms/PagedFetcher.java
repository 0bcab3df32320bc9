package com.sinch.xms;

import com.sinch.xms.api.Page;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.Future;

import javax.annotation.Nullable;

import org.apache.http.concurrent.FutureCallback;

/**
 * Fetches a list that the service answers page by page.
 *
 * @param <T> the type of the items
 */
public abstract class PagedFetcher<T> {
  /**
   * Fetches one page.
   *
   * @param page the page, counted from 0
   * @param callback told of the page or the failure, may be null
   * @return the page to come
   */
  public abstract Future<Page<T>> fetchAsync(int page, @Nullable FutureCallback<Page<T>> callback);

  /**
   * Fetches one page and waits for it.
   *
   * @param page the page, counted from 0
   * @return the page
   * @throws InterruptedException if the wait is interrupted
   * @throws ApiException if the fetch fails
   */
  public Page<T> fetch(int page) throws InterruptedException, ApiException {
    return ApiConnection.await(fetchAsync(page, null));
  }

  /**
   * Walks the pages from the first, fetching each when it is reached, until all items have come or
   * a page comes back empty. A failed fetch throws a {@link RuntimeApiException}.
   *
   * @return the pages
   */
  public Iterable<Page<T>> pages() {
    return () -> new Iterator<Page<T>>() {
      private int page;
      private int seen;
      private boolean done;
      private @Nullable Page<T> next;

      @Override
      public boolean hasNext() {
        if (next == null && !done) {
          next = fetchPage(page);
          if (next.content().isEmpty()) {
            next = null;
            done = true;
          }
        }
        return next != null;
      }

      @Override
      public Page<T> next() {
        if (!hasNext()) {
          throw new NoSuchElementException();
        }
        Page<T> result = next;
        next = null;
        page++;
        seen += result.size();
        done = seen >= result.totalSize();
        return result;
      }
    };
  }

  private Page<T> fetchPage(int page) {
    try {
      return fetch(page);
    } catch (ApiException e) {
      throw new RuntimeApiException(e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new RuntimeApiException(new ConcurrentException(e));
    }
  }
}
