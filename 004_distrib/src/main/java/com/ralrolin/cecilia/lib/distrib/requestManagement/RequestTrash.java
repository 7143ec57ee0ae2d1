package com.ralrolin.cecilia.lib.distrib.requestManagement;

import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.util.ArrayList;

/**
 * Cette classe correspond à la corbeille de CECILIA dans lequel on met les requêtes qui sont terminées ou qui ont planté.
 */
public class RequestTrash {
	/** La liste des requêtes dans le panier */
	private ArrayList<Request> _requests;

	/** La taille max du panier */
	private int _maxSize = Integer.getInteger("cecilia.jxta.trash.size",1000);

	/** La taille courante du panier */
	private int _curSize = 0;
	
	/** L'index de la prochaine requête à ajouter au panier */
	private int _nextIndex;
	
	private ArrayList<TrashListenner> _listenners;
	
	
	public RequestTrash(){
		_requests = new ArrayList<Request>();
		_listenners = new ArrayList<TrashListenner>();
	}
	
	/**
	 * Ring buffer of at most _maxSize entries. When full, the oldest entry is overwritten at
	 * _nextIndex, which wraps to 0. Example with size 3 after 5 adds: slots hold adds 4, 5, 3 and
	 * _nextIndex is 2. Always returns true.
	 */
	public boolean add(Request request) { 
		
		synchronized (_requests){
			if (_curSize<_maxSize){//il y a encore de la place dans le panier
				_requests.add(request);
				_curSize++;
				_nextIndex++;
			} else {//le panier est plein
				//on met la requete au bon endroit: au début ou a _nextIndex la requete la plus vieille
				if (_nextIndex>=_maxSize) _nextIndex=0;			
				_requests.set(_nextIndex, request);
				_nextIndex++;
			}
		}
		// Listeners are called after the lock is released.
		fireChange();
		return true;
	}	
	
	/**
	 * Supprime toutes les entrées du panier
	 */
	public void clear(){
		synchronized (_requests){
			_requests.clear();
			_curSize=0;
			_nextIndex=0;
		}
		fireChange();
	}

	/**
	 * Reads are not locked on _requests, unlike add and clear.
	 */
	public Request get(int index){
		if (index>=0 && index<_requests.size())
			return _requests.get(index);
		else
			return null;
	}
	
	public int size(){ return _requests.size(); }
	
	public int getCurrentSize(){ return _curSize; }
	public int getMaxSize(){ return _maxSize; }
	public int getNextIndex(){ return _nextIndex; }
	
	
	public void addListenner(TrashListenner listenner){
		if (!_listenners.contains(listenner)) _listenners.add(listenner);
	}
	public void removeListenner(TrashListenner listenner){
		if (_listenners.contains(listenner)) _listenners.remove(listenner);
	}


	/**
	 * Iterates the listener list directly, so a listener that adds or removes a listener during
	 * trashChange causes ConcurrentModificationException.
	 */
	private void fireChange() {
		 for(TrashListenner listenner: _listenners) {
			listenner.trashChange();
		}

	}

}
