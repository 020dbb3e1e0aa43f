// Stand-in for an HTTP client's call: one request that answers once through an ApiCallback.
package http;

public interface ApiCall<T> {
    void enqueue(ApiCallback callback);
}
