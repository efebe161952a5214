/*
 * Holds fixed credits data for a credits screen: two tables of name and role strings, exposed
 * through public fields that a view can read directly. The constructor only hands the view and
 * navigator to BasePresenter. Nothing here sorts, filters or changes the rows, so readers of the
 * arrays get them in the order they are declared.
 */
package app.presenter;

import app.navigator.WaveListNavigator;
import app.ui.CreditsView;

public class AboutPresenter extends BasePresenter<CreditsView, WaveListNavigator> {

    /**
     * Each row has two elements: index 0 is the display name and index 1 the role. There are 24
     * rows and several share a role, so a role is not a unique key.
     */
    public String[][] teamMembers = new String[][] {
            {"Team Member 1", "CDO"},
            {"Team Member 2", "Designer"},
            {"Team Member 3", "Tech Lead & Project Manager"},
            {"Team Member 4", "CMO"},
            {"Team Member 5", "Android Developer"},
            {"Team Member 6", "iOS Developer"},
            {"Team Member 7", "Social Media"},
            {"Team Member 8", "QA Intern"},
            {"Team Member 9", "QA Intern"},
            {"Team Member 10", "Android Developer"},
            {"Team Member 11", "Backend/DevOps developer"},
            {"Team Member 12", "Business Development & Sales Manager"},
            {"Team Member 13", "Blockchain Developer"},
            {"Team Member 14", "Senior Frontend Developer"},
            {"Team Member 15", "UX Designer"},
            {"Team Member 16", "Designer"},
            {"Team Member 17", "iOS Developer"},
            {"Team Member 18", "iOS Developer"},
            {"Team Member 19", "Backend/DevOps developer"},
            {"Team Member 20", "Backend/DevOps developer"},
            {"Team Member 21", "Android Developer"},
            {"Team Member 22", "Customer Support Executive"},
            {"Team Member 23", "Junior Business Developer"},
            {"Team Member 24", "Designer"}
    };

    /**
     * Same two-column layout as teamMembers, with 3 rows. The trailing comma after the last row is
     * legal Java and adds no empty row.
     */
    public String[][] founders = new String[][] {
            {"Founder 1", "CTO"},
            {"Founder 2", "COO & Founder"},
            {"Founder 3", "CEO & Founder"},
    };

    /**
     * No setup beyond BasePresenter. Both arrays are filled by their field initializers, which run
     * right after super returns.
     */
    public AboutPresenter(CreditsView view, WaveListNavigator model) {
        super(view, model);
    }

}
