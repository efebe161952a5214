package app.ui;

/**
 * A screen as its presenter and navigator see it: the name it is tagged and logged under.
 */
public interface BaseView {

    String getViewName();

    String getScreenName();
}
