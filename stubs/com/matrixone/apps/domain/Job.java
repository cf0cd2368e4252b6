// Stands in for the server's com.matrixone.apps.domain.Job: a submitted job runs at once, on the same Context.
package com.matrixone.apps.domain;

import java.util.Date;

import matrix.db.Context;
import matrix.db.JPO;

public class Job {
    private final String program;
    private final String method;
    private final String[] args;
    private String title;
    private String description;
    private String allowReexecute;
    private String actionOnCompletion;
    private String notifyOwner;
    private int progressPercent;
    private Date startDate;

    public Job(String program, String method, String[] args, boolean background) {
        this.program = program;
        this.method = method;
        this.args = args;
    }

    public void setTitle(String title) { this.title = title; }
    public void setDescription(String description) { this.description = description; }
    public void setAllowreexecute(String allowReexecute) { this.allowReexecute = allowReexecute; }
    public void setActionOnCompletion(String actionOnCompletion) { this.actionOnCompletion = actionOnCompletion; }
    public void setNotifyOwner(String notifyOwner) { this.notifyOwner = notifyOwner; }
    public void setProgressPercent(int progressPercent) { this.progressPercent = progressPercent; }
    public void setStartDate(Context context) { this.startDate = new Date(); }

    /** Creates <program>_mxJPO and calls its method with the job's args; its exception reaches the caller. */
    public void createAndSubmit(Context context) throws Exception {
        JPO.invoke(context, program, method, args);
    }
}
