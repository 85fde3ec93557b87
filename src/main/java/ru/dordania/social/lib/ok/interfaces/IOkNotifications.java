/*
 * Contract for sending a mass notification with an application key, secret, text and expiry,
 * returning a future string.
 */
package ru.dordania.social.lib.ok.interfaces;

import org.joda.time.DateTime;

import scala.concurrent.Future;

public interface IOkNotifications {

    public Future<String> sendMass(String applicationKey, String applicationSecret, String text, DateTime expires);

}
