package ru.dordania.social.lib.vk.responses.objects;

import com.google.common.base.Objects;

/**
 * One user of a users.get or friends.get answer. sex is 1 for female, 2 for male and 0 when not
 * given; counters is there only when the counters field was asked for.
 */
public class UserVK {

  private final Long id;

  private final String first_name;

  private final String last_name;

  private final Integer sex;

  private final CounterVK counters;

  public UserVK(Long id, String first_name, String last_name, Integer sex, CounterVK counters) {
    this.id = id;
    this.first_name = first_name;
    this.last_name = last_name;
    this.sex = sex;
    this.counters = counters;
  }

  public Long getId() {
    return id;
  }

  public String getFirst_name() {
    return first_name;
  }

  public String getLast_name() {
    return last_name;
  }

  public Integer getSex() {
    return sex;
  }

  public CounterVK getCounters() {
    return counters;
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this)
        .add("id", id)
        .add("first_name", first_name)
        .add("last_name", last_name)
        .add("sex", sex)
        .add("counters", counters)
        .toString();
  }
}
