/*
 * Turns a queue id, data type and data id into an SQL selection and its arguments, where a
 * negative value means that column is not filtered; the storage class passes whereClause and
 * whereArgs straight to its query and delete calls.
 */
package com.minonia.android.transport.queueprogress;

// holds the where values
class QueueProgressStorageImpl$WhereData
{
	/* package */ String whereClause ;
	/* package */ String[] whereArgs ;
	private final String[] p_columns ;
	final QueueProgressStorageImpl owner;

	public QueueProgressStorageImpl$WhereData(QueueProgressStorageImpl owner, final int newQueueId, final int newDataType, final int newDataId ){
		this.owner = owner;
		p_columns = new String[] { "queue_id", "data_type", "data_id"};
		whereClause = null ;
		whereArgs = null;

		final int[] values = new int[] { newQueueId, newDataType, newDataId };
		// For (1, -1, 7) count is 2, giving "queue_id=? AND data_id=?" with args {"1", "7"}; when
		// all three are negative, both fields stay null.
		final int count = (newQueueId < 0 ? 0 : 1) + (newDataType < 0 ? 0 : 1) + (newDataId < 0 ? 0 : 1) ;
		if(count > 0){
			whereArgs = new String[count] ;
			int index = 0 ;
			final StringBuilder builder = new StringBuilder();
			
			for(int i = 0 ; i < values.length ; i++){
				if(values[i] >= 0){
					whereArgs[index] = String.valueOf(values[i]);
					if(index > 0){
						builder.append(" AND ");	
					}
					builder.append(p_columns[i]).append("=?");
					index++ ;
				}
			}
			
			whereClause = builder.toString() ;
			Object[] logArgs = new Object[] { whereClause, whereArgs.length };
		}
	}
	
}
