/*
 * Builds object pools that recycle instances. A ResettingPool wraps a BoundedPool, creates objects
 * through a Factory when the wrapped pool yields none, and runs a Resetter on every released
 * object. Poolable objects have their StateVerifier marked as recycled on release and as not
 * recycled on acquire. createListPool clears lists on release, while createPool leaves released
 * objects unchanged.
 */
package pool;

import android.util.Log;

import pools.BoundedPool;
import pools.ObjectPool;

import java.util.ArrayList;
import java.util.List;

public abstract class FactoryPools {

  /**
   * A shared resetter whose reset ignores its argument, which lets getNoopResetter cast it to any
   * element type.
   */
  private static final Resetter NOOP_RESETTER =
      new Resetter() {
        @Override
        public void reset(Object o) {
          // Do nothing.
        }
      };

  @SuppressWarnings("unchecked")
  private static <T> Resetter<T> getNoopResetter() {
    // NOOP_RESETTER is safe to reuse with all types.
    return (Resetter<T>) NOOP_RESETTER;
  }

  private static <T> ObjectPool<T> wrapWithNoopResetter(
      ObjectPool<T> pool, Factory<T> factory) {
    return wrap(pool, factory, FactoryPools.<T>getNoopResetter());
  }

  private static <T> ObjectPool<T> wrap(
      ObjectPool<T> pool,
      Factory<T> factory,
      Resetter<T> resetter) {
    return new ResettingPool<T>(pool, factory, resetter);
  }

  /**
   * Objects acquired from this pool keep whatever state they had when they were released.
   */
  public static <T> ObjectPool<T> createPool(int maxPoolSize, Factory<T> factory) {
    return wrapWithNoopResetter(new BoundedPool<T>(maxPoolSize), factory);
  }

  public static ObjectPool<List> createDefaultListPool() {
    return createListPool(20);
  }

  public static ObjectPool<List> createListPool(int maxSize) {
    return wrap(
        new BoundedPool<List>(maxSize),
        new Factory<List>() {
          @Override
          public List create() {
            return new ArrayList();
          }
        },
        new Resetter<List>() {
          @Override
          public void reset(List object) {
            // ArrayList.clear keeps the backing capacity, so reused lists come back empty without
            // needing to grow again.
            object.clear();
          }
        });
  }

  public interface Poolable {

    StateVerifier getStateVerifier();
  }

  public interface Resetter<T> {
    void reset(T object);
  }

  public interface Factory<T> {
    T create();
  }

  private static final class ResettingPool<T> implements ObjectPool<T> {
    private final ObjectPool<T> pool;
    private final Factory<T> factory;
    private final Resetter<T> resetter;

    ResettingPool(ObjectPool<T> pool, Factory<T> factory,
        Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      T result = pool.acquire();
      // A null from the wrapped pool means no idle object is there, so a new one is made by the
      // factory; verbose logging records each creation.
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      if (result instanceof Poolable) {
        ((Poolable) result).getStateVerifier().setRecycled(false /*isRecycled*/);
      }
      return result;
    }

    @Override
    public boolean release(T instance) {
      // Marking and resetting happen before the hand-back, so they apply even when pool.release
      // returns false.
      if (instance instanceof Poolable) {
        ((Poolable) instance).getStateVerifier().setRecycled(true /*isRecycled*/);
      }
      resetter.reset(instance);
      return pool.release(instance);
    }
  }
}
