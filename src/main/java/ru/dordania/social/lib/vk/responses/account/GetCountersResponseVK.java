/*
 * Holds nine optional integer counters inside a private nested holder, and each public accessor
 * reads one field of that holder straight through. Values arrive only through the constructors,
 * and nothing here changes them afterwards. toString nests the holder's own field listing under
 * the key "response".
 */
package ru.dordania.social.lib.vk.responses.account;

import com.google.common.base.Objects;

public class GetCountersResponseVK {

  /**
   * Never reassigned after construction, and every accessor and toString dereference it.
   */
  private final InnerResponse response;

  /**
   * Builds a holder whose nine counters are all null, so every accessor returns null rather than
   * zero.
   */
  public GetCountersResponseVK() {
    this.response = new InnerResponse();
  }

  /**
   * Private, so outside classes cannot supply a holder directly.
   */
  private GetCountersResponseVK(InnerResponse response) {
    this.response = response;
  }

  public Integer friends() {
    return response.friends;
  }

  public Integer messages() {
    return response.messages;
  }

  public Integer photos() {
    return response.photos;
  }

  public Integer videos() {
    return response.videos;
  }

  public Integer notes() {
    return response.notes;
  }

  public Integer gifts() {
    return response.gifts;
  }

  public Integer events() {
    return response.events;
  }

  public Integer groups() {
    return response.groups;
  }

  public Integer notifications() {
    return response.notifications;
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this)
        .add("response", response)
        .toString();
  }

  /**
   * Private and static, so only this class sees the fields; a counter that is not set stays null
   * instead of defaulting to 0 as an int field would.
   */
  private static class InnerResponse {

    private final Integer friends;
    private final Integer messages;
    private final Integer photos;
    private final Integer videos;
    private final Integer notes;
    private final Integer gifts;
    private final Integer events;
    private final Integer groups;
    private final Integer notifications;

    public InnerResponse() {
      this.friends = null;
      this.messages = null;
      this.photos = null;
      this.videos = null;
      this.notes = null;
      this.gifts = null;
      this.events = null;
      this.groups = null;
      this.notifications = null;
    }

    /**
     * Arguments are positional and all Integer, so a swapped pair still compiles; the call order
     * must match the parameter list.
     */
    public InnerResponse(Integer friends, Integer messages, Integer photos, Integer videos,
                         Integer notes, Integer gifts, Integer events, Integer groups,
                         Integer notifications) {
      this.friends = friends;
      this.messages = messages;
      this.photos = photos;
      this.videos = videos;
      this.notes = notes;
      this.gifts = gifts;
      this.events = events;
      this.groups = groups;
      this.notifications = notifications;
    }

    @Override
    public String toString() {
      return Objects.toStringHelper(this)
          .add("friends", friends)
          .add("messages", messages)
          .add("photos", photos)
          .add("videos", videos)
          .add("notes", notes)
          .add("gifts", gifts)
          .add("events", events)
          .add("groups", groups)
          .add("notifications", notifications)
          .toString();
    }
  }
}
