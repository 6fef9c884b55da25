package ru.weltelor.android.utils.library.mcc.app;

/**
 * Загрузчик данных, которые необходимо хранить в кэше. Реализует алгоритм получения данных, при котором
 * инициализация ведется из локального кэша или (если уже прошло время обновления) с сервера удалённого
 * АПИ. Все вышеперечисленное реализовано в методе {@link CacheLoader#load()}, остальные нужны для переопределения
 * поведения.
 *
 * @param <T> тип данных, которые нужно сохранить.
 */
public abstract class CacheLoader<T> {

    /**
     * value is null until some load succeeds. load() itself never clears it, so a result from an
     * earlier load stays when a later local read finds nothing.
     */
    protected T value;
    /**
     * fallback is built lazily by setDefault and then kept. merge reads missing parts from it.
     */
    protected T fallback;

    /**
     * @return текущее значение или умолчание, если значение не загружено
     */
    public final T get() {
        // get() returns a non-null result as long as setDefault assigns fallback.
        return (value != null) ? value : getFallback();
    }

    /**
     * @return умолчания, создаваемые при первом обращении
     */
    private T getFallback() {
        if (fallback == null) {
            setDefault();
        }
        return fallback;
    }

    /**
     * Выполняет алгоритм получения данных.<br/>
     * <ul>
     * <li>Если кэш еще актуален или удаленный API недоступен - читаем локальный кэш.</li>
     * <li>В противном случае идем на удаленный конечный пункт.</li>
     * <li>Если удаленный конечный пункт ничего не вернул, пытаемся загрузить локальный кэш.</li>
     * <li>Если все провалилось - используем умолчания.</li>
     * </ul>
     */
    public final void load() {
        // A fresh cache wins over the network. With remote disabled, a stale cache is read as
        // well, because loadLocal does not check age.
        if (hasLocalCache() || !isRemoteEnabled()) {
            // кэш еще актуален, или запрет
            loadLocal();
        } else {
            // кэш устарел - грузим с сервера
            fetchRemote();
            // If the fetch left value null, a stale local copy is still preferred over the
            // defaults.
            if (value == null) {
                loadLocal();
            }
        }

        // On total failure only fallback is set. value stays null and get() serves the defaults.
        if (value == null) {
            // что-то пошло не так - все фолбек
            setDefault();
        } else if (!isComplete(value)) {
            // есть какой-то набор для дополнения
            merge(value, getFallback());
        }
    }

    /**
     * Мержит полученное значение с умолчаниями.
     *
     * @param loaded   полученное значение
     * @param fallback умолчание
     */
    protected abstract void merge(T loaded, T fallback);

    /**
     * Проверяет полученный набор данных на цельность.
     *
     * @param loaded полученное значение
     * @return полный ли набор полученных данных для работы
     */
    protected abstract boolean isComplete(T loaded);

    /**
     * Устанавливает умолчания.
     */
    protected abstract void setDefault();

    /**
     * @return true, если можно взаимодействовать с удаленным API
     */
    protected abstract boolean isRemoteEnabled();

    /**
     * @return true, если локальный кэш еще валиден
     */
    protected abstract boolean hasLocalCache();

    /**
     * Загрузка данных из локального кэша.
     */
    protected abstract void loadLocal();

    /**
     * Загрузка данных из удаленного API.
     */
    protected abstract void fetchRemote();
}
