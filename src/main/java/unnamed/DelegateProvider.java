package unnamed;

public interface DelegateProvider {

    Delegate getDelegate();

}
