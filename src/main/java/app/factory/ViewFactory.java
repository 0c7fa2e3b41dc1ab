/*
 * Stateless factory; create and newDelegate each return a new instance.
 */
package app.factory;

import nd.PlanDelegate;

public final class ViewFactory {

    public static ViewFactory create(){
        return new ViewFactory();
    }

    public PlanDelegate newDelegate(){
        return new PlanDelegate();
    }
}
