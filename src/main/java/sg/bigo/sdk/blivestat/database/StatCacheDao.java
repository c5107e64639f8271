/*
 * A cached statistics record holding a key, an opaque byte payload, a priority and a creation
 * time. compareTo defines its order in a PriorityBlockingQueue, where the smallest record comes
 * out first. equals and hashCode use only the key and createTime, so two records with the same key
 * and time but different payloads count as equal.
 */
package sg.bigo.sdk.blivestat.database;

import java.io.Serializable;

public class StatCacheDao implements Serializable, Comparable<StatCacheDao> {
    private int priority;
    private String key;
    private byte[] value;
    private long createTime;
    /**
     * Fixed once, when the class loads. compareTo uses it to tell records created before that
     * moment from records created after it.
     */
    private static long sLoadTime = System.currentTimeMillis();

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        return "{StatCacheDao : key=" + key + ",priority=" + priority + ",createTime=" + createTime + "}";
    }

    @Override
    public int compareTo(StatCacheDao b) {
        long bCreateTime = b.getCreateTime();
        int bPriority = b.getPriority();
        long currentTime =  sLoadTime;

        //当前的时间是否在a b两条数据中间
        if (currentTime < bCreateTime && currentTime > createTime){
            return 1;
        }
        if (currentTime > bCreateTime && currentTime < createTime){
            return -1;
        }

        // A record whose createTime equals sLoadTime exactly skips the rule above and is ordered
        // here. Higher priority sorts first (priority 2 against 0 gives -1). With equal priority,
        // the older record sorts first.
        if (priority == bPriority){
            //优先级相同，对比创建时间的新旧
            if (createTime > bCreateTime){
                return 1;
            }else if (createTime < bCreateTime){
                return -1;
            }
            return 0;
        }else{
            if (priority > bPriority){
                return -1;
            }else{
                return 1;
            }
        }
    }

    @Override
    public int hashCode() {
        // key must be set before the record is hashed or compared with equals.
        return key.hashCode() + String.valueOf(createTime).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StatCacheDao)){
            return super.equals(obj);
        }
        StatCacheDao other = (StatCacheDao)obj;
        if (key.equals(other.getKey()) && createTime == other.getCreateTime()){
            return true;
        }
        return false;
    }
}
