/*
 * Sets up app-wide state when the application starts: it builds the model, reads saved settings
 * through the model's database adapter, and applies any chosen interface language over the system
 * locale. On the first launch it records a timestamp, imports baby names from an asset and opens
 * the first-run screen. The setters update the in-memory field and the stored setting together.
 * The language override is applied again whenever the configuration changes.
 */
package com.prisalor.womanlogpregnancy.library;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

public class Common extends Application {

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private boolean firstLaunch;
    private String userInterfaceLanguage; // user interface (app) language, empty when not chosen
    protected String systemLanguage; // two-char OS language code

    protected int firstDayOfTheWeek;

    protected WomanLogPregnancyDbAdapter mDbHelper;

    protected WomanLogPregnancyModel womanLogPregnancyModel;

    /**
     * These activity classes sit in protected fields, so a subclass can reassign which screens the
     * getters below return.
     */
    protected Class<?> mainClass = Main.class;

    protected Class<?> calendarClass = Calendar.class;

    protected Class<?> dayNoteClass = DayNote.class;
    
    protected Class<?> helpAboutClass = HelpAbout.class;

    protected Class<?> pregnancyInfoClass = PregnancyInfo.class;

    protected Class<?> babyBirthClass = BabyBirth.class;

    @Override
    public void onCreate() {
        super.onCreate();
        womanLogPregnancyModel = new WomanLogPregnancyModel(this);
        // The adapter comes from the model, so the model must be built first; every settings read
        // below goes through it.
        mDbHelper = womanLogPregnancyModel.getDatabase();

        Configuration config = getBaseContext().getResources().getConfiguration();

        userInterfaceLanguage = mDbHelper.getSettings("userInterfaceLanguage");
        // Read before any override, so this keeps the OS language even after config.locale is
        // replaced below.
        systemLanguage = config.locale.getLanguage();

        // An empty choice means follow the system, and the locale is only rewritten when the
        // chosen language differs from the current one.
        if(!"".equals(userInterfaceLanguage) && !config.locale.getLanguage().equals(userInterfaceLanguage)) {
            Locale locale = new Locale(userInterfaceLanguage);
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }

        // The stored value must parse as an int; 0 means no choice was made, which
        // getFirstDayOfTheWeek treats as "use the locale default".
        firstDayOfTheWeek = Integer.parseInt(mDbHelper.getSettings("firstDayOfTheWeek"));

        // An empty value marks the first run. Storing the current millis makes later launches skip
        // this block and gives getFirstLaunchDate its value.
        if ("".equals(mDbHelper.getSettings("firstLaunch"))) {

            mDbHelper.setSettings("firstLaunch", String.valueOf(DateTime.now().getMillis()));

            firstLaunch = true;

            try {
                // An import failure is only printed, and the first-run screen still opens.
                mDbHelper.ImportBabyNames(getAssets().open("baby_names.xml"));
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent i = new Intent(this, FirstRun.class);
            // Needed because an Application context is not an Activity and has no task to start
            // into.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Configuration config = getBaseContext().getResources().getConfiguration();

        // A configuration change can bring back the system locale, so the chosen language is
        // applied again before the superclass handles the change.
        if(!"".equals(getLanguage()) && !config.locale.getLanguage().equals(getLanguage())) {
            Locale locale = new Locale(getLanguage());
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }

        super.onConfigurationChanged(newConfig);
    }

    public int getChoosedFirstDayOfTheWeek() {
        return firstDayOfTheWeek;
    }

    public int getFirstDayOfTheWeek() {
        // Maps the Calendar numbering (Sunday=1 .. Saturday=7) to Monday=1 .. Sunday=7. For
        // example, Sunday gives (1+5)%7+1 = 7, Monday gives (2+5)%7+1 = 1, and Saturday gives
        // (7+5)%7+1 = 6.
        return firstDayOfTheWeek == 0 ? (((DateTime.now().toGregorianCalendar().getFirstDayOfWeek() + 5) % 7) + 1) : firstDayOfTheWeek;
    }

    public void setFirstDayOfTheWeek(int choosedFirstDayOfTheWeek) {
        this.firstDayOfTheWeek = choosedFirstDayOfTheWeek;
        mDbHelper.setSettings("firstDayOfTheWeek", String.valueOf(choosedFirstDayOfTheWeek));
    }

    public String getChoosedLanguage() {
        return userInterfaceLanguage;
    }

    public String getLanguage() {
        // With no chosen language, this falls back to the language of the current resources
        // locale.
        return "".equals(userInterfaceLanguage) ? getBaseContext().getResources().getConfiguration().locale.getLanguage() : userInterfaceLanguage;
    }

    public void setLanguage(String choosedLanguage) {
        this.userInterfaceLanguage = choosedLanguage;
        mDbHelper.setSettings("userInterfaceLanguage", choosedLanguage);
    }

    public String getSystemLanguage() {
        return systemLanguage;
    }

    public Date getFirstLaunchDate() {
        // Relies on onCreate having stored the millisecond timestamp under "firstLaunch".
        return new Date(Long.valueOf(mDbHelper.getSettings("firstLaunch")));
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public String getEmail() {
        return mDbHelper.getSettings("email");
    }

    public void setEmail(String email) {
        mDbHelper.setSettings("email", email);
    }

    public WomanLogPregnancyModel getPregnancyCalendarModel() {
        return womanLogPregnancyModel;
    }

    public Class<?> getMainClass() {
        return mainClass;
    }

    public Class<?> getCalendarClass() {
        return calendarClass;
    }

    public Class<?> getDayNoteClass() {
        return dayNoteClass;
    }

    public Class<?> getHelpAboutClass() {
        return helpAboutClass;
    }

    public Class<?> getPregnancyInfoClass() {
        return pregnancyInfoClass;
    }

    public Class<?> getBabyBirthClass() {
        return babyBirthClass;
    }

}
