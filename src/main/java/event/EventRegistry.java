/*
 * Keeps event handlers grouped under string keys and answers which handlers, or which distinct
 * target types, apply to a given event class and target class. register appends a Subscription to
 * a key's list and creates the key's list and its place in the order on first use. Lookups walk
 * the keys in the order held by keys, so reorderKeys decides the order of the returned listeners.
 * Every public method is synchronized on the registry, so keys and entriesByKey always change
 * together.
 */
package event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import handler.EventHandler;

public class EventRegistry {

    /**
     * Holds the lookup order of keys; entriesByKey holds the subscriptions for each key.
     */
    private final List keys = new ArrayList();
    private final Map entriesByKey = new HashMap();

    private synchronized List listForKey(String key){
        // A key gets its place in the order only when it is first registered; later registrations
        // under the same key keep that place.
        if(!keys.contains(key)){
            keys.add(key);
        }

        List subscriptions = (List) entriesByKey.get(key);
        if(subscriptions == null){
            subscriptions = new ArrayList();
            entriesByKey.put(key, subscriptions);
        }

        return subscriptions;
    }

    public synchronized void register(String key, EventHandler listener,
                                      Class eventType, Class targetType){
        listForKey(key).add(new Subscription(eventType, targetType, listener));
    }

    public synchronized List collectListeners(Class eventType, Class targetType){
        List listeners = new ArrayList();

        for (int i=0; i < keys.size(); i++) {
            List subscriptions = (List) entriesByKey.get(keys.get(i));

            // reorderKeys can add keys that were never registered, and those have no list here.
            if (subscriptions == null) {continue;}

            for (int j =0; j < subscriptions.size(); j++) {
                Subscription subscription = (Subscription) subscriptions.get(j);

                // Matches when the subscribed event type is the queried class or a supertype of
                // it, and the subscribed target type is the queried target or a subtype of it; a
                // subscription for event type Object matches every event class.
                if (subscription.matches(eventType, targetType)) {
                    listeners.add(subscription.listener);
                }
            }
        }

        return listeners;
    }

    public synchronized List distinctTargets(Class eventType, Class targetType){
        List distinctTargets = new ArrayList();

        for (int i=0; i < keys.size(); i++) {
            List subscriptions = (List) entriesByKey.get(keys.get(i));

            if(subscriptions == null){continue;}

            for (int j =0; j < subscriptions.size(); j++) {
                Subscription subscription = (Subscription) subscriptions.get(j);

                if (subscription.matches(eventType, targetType)) {
                    // Several subscriptions may share a target type, so each type is returned
                    // once, in first-seen order.
                    if(!distinctTargets.contains(subscription.targetType)) {
                        distinctTargets.add(subscription.targetType);
                    }
                }
            }
        }

        return distinctTargets;
    }

    /**
     * Keys in newOrder come first in the given order, then the remaining old keys in their old
     * order: [a, b, c] with newOrder [c] becomes [c, a, b]. A key listed twice in newOrder appears
     * twice, and its listeners are then collected once per appearance.
     */
    public synchronized void reorderKeys(List newOrder){
        List current = new ArrayList(keys);
        keys.clear();

        for (int i =0; i < newOrder.size(); i++) {
            keys.add(newOrder.get(i));
        }

        for (int i =0; i < current.size(); i++) {
            Object key = current.get(i);
            if(!newOrder.contains(key)){
                keys.add(key);
            }
        }
    }

    private static class Subscription {
        private final Class eventType;

        final Class targetType;

        final EventHandler listener;

        public Subscription( Class eventType,Class targetType,
                             EventHandler listener){
            this.eventType = eventType;
            this.targetType = targetType;
            this.listener = listener;
        }

        public boolean matches(Class eventClass, Class targetClass){
            return eventType.isAssignableFrom(eventClass) &&
                    targetClass.isAssignableFrom(targetType);
        }
    }
}
