// Stand-in for Fetch2 (com.tonyodev.fetch2, a download library not served on Maven Central): a callback
// that takes one result.
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
