package br.rvplayer.player
