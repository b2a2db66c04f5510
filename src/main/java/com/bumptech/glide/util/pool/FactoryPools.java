package com.bumptech.glide.util.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Pools that create an instance with a Factory when empty and run a Resetter on every release.
 */
public final class FactoryPools {
    /**
     * Default maximum pool size used by {@link #listPool()}.
     */
    private static final int POOL_SIZE = 20;
    private static final String TAG = "FactoryPools";
    /**
     * A single shared resetter serves every type, because reset never touches its argument.
     */
    private static final Resetter<Object> NOOP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(@NonNull
                          Object object) {
            // Do nothing.
        }
    };

    private FactoryPools() {
    }

    /**
     * A poolable resource that exposes a {@link StateVerifier}, marked as recycled while it sits in the pool.
     */
    public interface Poolable {
        @NonNull
        StateVerifier getStateVerifier();
    }

    /**
     * Resets a particular instance of a type before it is released back into the pool.
     *
     * @param <T> The type of object that can be reset.
     */
    public interface Resetter<T> {
        void reset(@NonNull T object);
    }

    /**
     * Creates new instances of the given type when the pool has no available instances.
     *
     * @param <T> The type of object that will be created.
     */
    public interface Factory<T> {
        T create();
    }

    @NonNull
    private static <T extends Poolable> Pools.Pool<T> createPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory) {
        // Poolable pools get no reset step. Their only bookkeeping is the recycled flag that
        // ResettingPool sets.
        return newPool(pool, factory, FactoryPools.<T>noOpResetter());
    }

    @NonNull
    private static <T> Pools.Pool<T> newPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
        return new ResettingPool<T>(pool, factory, resetter);
    }

    @NonNull
    private static <T> Resetter<T> noOpResetter() {
        //noinspection unchecked
        return (Resetter<T>) NOOP_RESETTER;
    }

    /**
     * Returns a {@link Pools.Pool} backed by a {@link Pools.SimplePool} holding up to {@code size} objects.
     */
    @NonNull
    public static <T extends Poolable> Pools.Pool<T> simplePool(int size, @NonNull Factory<T> factory) {
        return createPool(new Pools.SimplePool<>(size), factory);
    }

    /**
     * Returns a {@link Pools.Pool} that can be shared between threads, holding up to
     * {@code size} objects.
     */
    @NonNull
    public static <T extends Poolable> Pools.Pool<T> synchronizedPool(int size, @NonNull Factory<T> factory) {
        return createPool(new Pools.SynchronizedPool<>(size), factory);
    }

    /**
     * Returns a {@link Pools.Pool} that will reuse up to
     * {@value #POOL_SIZE} List objects.
     */
    @NonNull
    public static <T> Pools.Pool<List<T>> listPool() {
        return listPool(POOL_SIZE);
    }

    /**
     * Returns a {@link Pools.Pool} that will reuse up to
     * {@code size} List objects, clearing each one on release.
     */
    @NonNull
    public static <T> Pools.Pool<List<T>> listPool(int size) {
        // Synchronized, so one list pool can be shared between threads.
        return newPool(new Pools.SynchronizedPool<List<T>>(size),
                new Factory<List<T>>() {
                    @Override
                    @NonNull
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(@NonNull List<T> object) {
                        // Cleared on release, so an acquired list always starts empty.
                        object.clear();
                    }
                });
    }

    private static final class ResettingPool<T> implements Pools.Pool<T> {
        private final Pools.Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        ResettingPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory,
                      @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            // The backing pool returns null when empty. Callers then get a fresh instance, never
            // null, as long as the factory returns one.
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            // Cleared on every acquire, for both fresh and reused instances.
            if (result instanceof Poolable) {
                //noinspection ConstantConditions
                ((Poolable) result).getStateVerifier().setRecycled(false);
            }
            return result;
        }

        @Override
        public boolean release(@NonNull T instance) {
            // Marked recycled and reset even when the backing pool is full. Then release returns
            // false and the instance is dropped.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setRecycled(true);
            }
            resetter.reset(instance);
            // Pools.SimplePool throws IllegalStateException if the same instance is released twice
            // while it is still pooled.
            return pool.release(instance);
        }
    }
}
